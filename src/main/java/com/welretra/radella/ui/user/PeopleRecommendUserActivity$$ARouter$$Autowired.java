/*
 * Fills a PeopleRecommendUserActivity's type and name from the "type" and "name" intent extras
 * when ARouter's inject is called on it. A missing "type" leaves the field's current value, while
 * a missing "name" sets null.
 */
package com.welretra.radella.ui.user;

import com.alibaba.android.arouter.launcher.ARouter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class PeopleRecommendUserActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PeopleRecommendUserActivity substitute = (PeopleRecommendUserActivity)target;
    substitute.type = substitute.getIntent().getIntExtra("type", substitute.type);
    substitute.name = substitute.getIntent().getStringExtra("name");
  }
}
