/*
 * Fills ChatGroupIconActivity.groupId from the launching intent's "groupId" long extra. The
 * field's current value is passed as the default, so the field stays unchanged when the extra is
 * missing. It also fetches a SerializationService from ARouter.
 */
package com.welretra.radella.ui.chat;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ChatGroupIconActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ChatGroupIconActivity substitute = (ChatGroupIconActivity)target;
    substitute.groupId = substitute.getIntent().getLongExtra("groupId", substitute.groupId);
  }
}
