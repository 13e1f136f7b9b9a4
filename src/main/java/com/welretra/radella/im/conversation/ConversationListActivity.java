/*
 * Hosts a single ConversationFragment, which it places into the container on each onCreate. The
 * static launchers start this activity in a new task, optionally with the group name and
 * conversation type extras that ConversationFragment.readArguments reads from this activity's
 * intent.
 */
package com.welretra.radella.im.conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sytavik.welretra.lib.ui.BaseFragment;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.welretra.radella.im.ImResources;

public class ConversationListActivity extends LoginGuardActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, ConversationListActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start the screen from a context that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchWithGroup(Context context, String groupName, int type) {
        Intent intent = new Intent(context, ConversationListActivity.class);
        intent.putExtra(ConversationFragment.EXTRA_GROUP_NAME, groupName);
        intent.putExtra(ConversationFragment.EXTRA_CONVERSATION_TYPE, type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    protected void addConversationFragment() {
        BaseFragment fragment = new ConversationFragment();
        fragment.resumeDisabled = false;
        // replace is used on every onCreate, so a fragment restored after recreation gives way to
        // a new instance.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(ImResources.IdResources.container, fragment)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ImResources.LayoutResources.activity_conversation_list);
        addConversationFragment();
    }
}
