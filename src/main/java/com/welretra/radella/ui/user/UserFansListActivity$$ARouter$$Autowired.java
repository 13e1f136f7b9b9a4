/*
 * Sets a UserFansListActivity's userId and showPost from the "userid" and "showPost" intent extras
 * when ARouter's inject is called on it. Each field keeps its current value when its extra is
 * missing, so userId stays 0 and showPost stays false.
 */
package com.welretra.radella.ui.user;

import com.alibaba.android.arouter.launcher.ARouter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class UserFansListActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    UserFansListActivity substitute = (UserFansListActivity)target;
    substitute.userId = substitute.getIntent().getLongExtra("userid", substitute.userId);
    substitute.showPost = substitute.getIntent().getBooleanExtra("showPost", substitute.showPost);
  }
}
