/*
 * Shows one user's posts under a titled toolbar: start routes here with the user id, and onCreate
 * injects it and adds a user-posts UserMainPostFragment tagged with its class simple name.
 */
package com.welretra.radella.ui.user;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.welretra.radella.R;
import com.welretra.radella.ui.base.ToolbarActivity;

@Route(path = "/user/post/list")
public class UserPostListActivity extends ToolbarActivity {

    public static void start(long uid) {
        ARouter.getInstance().build("/user/post/list").withLong("uid", uid).navigation();
    }

    @Autowired(name = "uid")
    public long userId;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_user_post_list);
        setupTitledToolbar(findViewById(R.id.toolbar), getString(R.string.post_list_title));
        // After recreation the fragment manager restores the tagged fragment, so no second one is
        // added; the existing one is told to reload instead.
        UserMainPostFragment fragment =
                (UserMainPostFragment)getSupportFragmentManager().findFragmentByTag(UserMainPostFragment.class.getSimpleName());
        if (fragment == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container,
                            UserMainPostFragment.newUserPostsFragment(userId),
                            UserMainPostFragment.class.getSimpleName())
                    .commit();
        } else {
            // resume refresh.
            fragment.reloadPosts();
        }
    }
}
