/*
 * Fills ChatGroupSettingActivity.groupId and uid from the launching intent's "groupId" and "uid"
 * long extras. Each extra defaults to the field's current value when absent. It also fetches a
 * SerializationService from ARouter.
 */
package com.welretra.radella.ui.chat;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ChatGroupSettingActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ChatGroupSettingActivity substitute = (ChatGroupSettingActivity)target;
    substitute.groupId = substitute.getIntent().getLongExtra("groupId", substitute.groupId);
    substitute.uid = substitute.getIntent().getLongExtra("uid", substitute.uid);
  }
}
