/*
 * Copies the "uid" extra from the launching Intent into UserPostListActivity.userId, keeping the
 * current value when the extra is absent; the key must match the one start puts in.
 */
package com.welretra.radella.ui.user;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class UserPostListActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        UserPostListActivity substitute = (UserPostListActivity)target;
        substitute.userId = substitute.getIntent().getLongExtra("uid", substitute.userId);
    }
}
