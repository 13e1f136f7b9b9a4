/*
 * Hosts GroupNotificationFragment under a titled toolbar. It looks the fragment up by its class
 * simple name as the tag. If one is already attached, for example after recreation, it refreshes
 * that one; otherwise it adds a new one. This keeps a single instance in the container.
 */
package com.welretra.radella.ui.chat;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.welretra.radella.R;
import com.welretra.radella.ui.base.ToolbarActivity;

@Route(path = "/chat/group/notification")
public class ChatGroupNotificationActivity extends ToolbarActivity {

    public static void start() {
        ARouter.getInstance().build("/chat/group/notification").navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_post_list);
        setupTitledToolbar(findViewById(R.id.toolbar),
                getString(R.string.title_chat_group_notification));
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The lookup finds a fragment only because the add below uses the same tag.
        GroupNotificationFragment fragment = (GroupNotificationFragment) fragmentManager.findFragmentByTag(GroupNotificationFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.refresh();
        } else {
            fragment = new GroupNotificationFragment();
            fragmentManager.beginTransaction().add(R.id.container, fragment, GroupNotificationFragment.class.getSimpleName()).commit();
        }
    }
}
