package com.welretra.radella.ui.user;

import c.a.a.a.d.a_2;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.h;

public class PeopleMessageActivity$$ARouter$$Autowired implements h {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = a_2.f().a(SerializationService.class);
    PeopleMessageActivity substitute = (PeopleMessageActivity)target;
    // Without the extra, followerCount keeps its current value, 0 by default. A missing "tabname"
    // gives null, which leaves the first tab selected.
    substitute.followerCount = substitute.getIntent().getIntExtra("followercount", substitute.followerCount);
    substitute.tabName = substitute.getIntent().getStringExtra("tabname");
  }
}
