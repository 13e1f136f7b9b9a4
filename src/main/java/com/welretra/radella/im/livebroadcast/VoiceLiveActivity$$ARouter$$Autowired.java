/*
 * Fills the conversationId field of a VoiceLiveActivity from the launch intent's long extra under
 * the same key, keeping the field's current value when the extra is absent, and also looks up a
 * SerializationService through ARouter.
 */
package com.welretra.radella.im.livebroadcast;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class VoiceLiveActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    VoiceLiveActivity substitute = (VoiceLiveActivity)target;
    substitute.conversationId = substitute.getIntent().getLongExtra("conversationId", substitute.conversationId);
  }
}
