package com.welretra.radella.ui.user;

import c.a.a.a.d.a_2;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.h;

public class PeopleRecommendUserActivity$$ARouter$$Autowired implements h {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = a_2.f().a(SerializationService.class);
    PeopleRecommendUserActivity substitute = (PeopleRecommendUserActivity)target;
    // A missing "type" extra keeps the field's current value, 0 by default. A missing "name" gives
    // null.
    substitute.type = substitute.getIntent().getIntExtra("type", substitute.type);
    substitute.name = substitute.getIntent().getStringExtra("name");
  }
}
