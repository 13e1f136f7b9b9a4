/*
 * Copies ARouter intent extras into the PeopleMessageActivity passed to inject, which that
 * activity calls in onCreate. A missing "followercount" leaves the field at its current value. A
 * missing "tabname" sets tabName to null, since getStringExtra takes no default.
 */
package com.welretra.radella.ui.user;

import com.alibaba.android.arouter.launcher.ARouter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class PeopleMessageActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PeopleMessageActivity substitute = (PeopleMessageActivity)target;
    substitute.followerCount = substitute.getIntent().getIntExtra("followercount", substitute.followerCount);
    substitute.tabName = substitute.getIntent().getStringExtra("tabname");
  }
}
