package com.welretra.radella.ui.user;

import c.a.a.a.d.a_2;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.h;

public class UserFansListActivity$$ARouter$$Autowired implements h {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = a_2.f().a(SerializationService.class);
    UserFansListActivity substitute = (UserFansListActivity)target;
    // Missing extras keep the field values. A missing "userid" leaves 0, which onCreate turns into
    // the current user's id, and showPost stays false.
    substitute.userId = substitute.getIntent().getLongExtra("userid", substitute.userId);
    substitute.showPost = substitute.getIntent().getBooleanExtra("showPost", substitute.showPost);
  }
}
