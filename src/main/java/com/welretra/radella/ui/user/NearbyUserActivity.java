/*
 * Opens the nearby-users screen. launch() navigates through ARouter to the "/friend/nearby" route
 * this class registers, and onCreate runs ARouter injection, sets the title and toolbar, and puts
 * a NearbyUserFragment into the placeholder container. The same fragment class also serves as a
 * tab in PeopleMessageActivity.
 */
package com.welretra.radella.ui.user;

import android.os.Bundle;

import com.welretra.radella.R;
import com.welretra.radella.ui.base.ToolbarActivity;

@com.alibaba.android.arouter.facade.annotation.Route(path = "/friend/nearby")
public class NearbyUserActivity extends ToolbarActivity {
    public static void launch() {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/friend/nearby").navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);

        setContentView(R.layout.activity_toolbar_with_placeholder);
        setTitle(R.string.title_nearby);
        setupToolbar(findViewById(R.id.toolbar));

        NearbyUserFragment nearbyUserFragment = new NearbyUserFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.place_holder, nearbyUserFragment)
                .commit();
    }

}
