/*
 * Fills JoinLiveRoomActivity's conversationId from the launching intent's "conversationId" long
 * extra and keeps the field's current value when the extra is absent; ARouter's inject call in
 * onCreate runs it.
 */
package com.welretra.radella.im.livebroadcast;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class JoinLiveRoomActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    JoinLiveRoomActivity substitute = (JoinLiveRoomActivity)target;
    substitute.conversationId = substitute.getIntent().getLongExtra("conversationId", substitute.conversationId);
  }
}
