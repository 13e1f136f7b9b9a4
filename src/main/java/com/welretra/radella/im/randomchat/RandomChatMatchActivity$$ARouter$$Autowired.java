/*
 * Copies the routed "matchType" int extra into a match activity, keeping the field's current value
 * when the extra is absent.
 */
package com.welretra.radella.im.randomchat;

import com.alibaba.android.arouter.launcher.ARouter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class RandomChatMatchActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    RandomChatMatchActivity substitute = (RandomChatMatchActivity)target;
    substitute.matchType = substitute.getIntent().getIntExtra("matchType", substitute.matchType);
  }
}
