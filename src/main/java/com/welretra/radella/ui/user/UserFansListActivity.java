/*
 * Shows the fans list of a given user, defaulting to the signed-in user. launch() passes userId
 * and showPost through the "/friend/fans" route. onCreate injects both values, swaps a zero userId
 * for the session's user id and hands both to a FansListFragment, where showPost becomes
 * followEnabled.
 */
package com.welretra.radella.ui.user;

import android.os.Bundle;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.ui.base.ToolbarActivity;

@com.alibaba.android.arouter.facade.annotation.Route(path = "/friend/fans")
public class UserFansListActivity extends ToolbarActivity {
    @com.alibaba.android.arouter.facade.annotation.Autowired
    public long userId;

    @com.alibaba.android.arouter.facade.annotation.Autowired
    public boolean showPost = false;

    public static void launch(long userId) {
        // The one-argument form opens the list with showPost set to false.
        launch(userId, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);

        setContentView(R.layout.activity_toolbar_with_placeholder);
        setTitle(R.string.fans);
        setupToolbar(findViewById(R.id.toolbar));
        //如果外界 userid 为零，则赋值为自己
        long currentUserId = UserSessionManager.getInstance(this).getUserId();


        if (userId == 0) {
            userId = currentUserId;
        }
        FansListFragment fansListFragment = new FansListFragment();
        fansListFragment.userId = userId;
        // The route value named showPost drives the fragment's followEnabled flag.
        fansListFragment.followEnabled = showPost;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.place_holder, fansListFragment)
                .commit();
    }

    public static void launch(long userId, boolean showPost) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/friend/fans")
                .withLong("userid", userId)
                .withBoolean("showPost", showPost)
                .navigation();
    }
}
