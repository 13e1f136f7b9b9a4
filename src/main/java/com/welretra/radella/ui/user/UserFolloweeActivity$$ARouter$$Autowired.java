/*
 * Copies the "userid" and "showPost" extras from the launching Intent into a UserFolloweeActivity.
 * Each field keeps its current value when its extra is absent, so inject must run once the
 * activity has its Intent.
 */
package com.welretra.radella.ui.user;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class UserFolloweeActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        UserFolloweeActivity substitute = (UserFolloweeActivity)target;
        substitute.userId = substitute.getIntent().getLongExtra("userid", substitute.userId);
        substitute.showPost = substitute.getIntent().getBooleanExtra("showPost", substitute.showPost);
    }
}
