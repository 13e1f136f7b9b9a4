/*
 * Fills the routed activity's title and isFansQun fields from its launch intent extras when
 * ARouter injection runs.
 */
package com.welretra.radella.ui.chat;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class QunCreatingActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    QunCreatingActivity substitute = (QunCreatingActivity)target;
    substitute.title = substitute.getIntent().getStringExtra("title");
    // A missing isFansQun extra keeps the field's current value instead of resetting it.
    substitute.isFansQun = substitute.getIntent().getBooleanExtra("isFansQun", substitute.isFansQun);
  }
}
