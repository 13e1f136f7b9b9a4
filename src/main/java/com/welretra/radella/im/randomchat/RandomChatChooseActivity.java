/*
 * Hosts the random chat chooser fragment in a login-guarded screen. onCreate reuses a chooser
 * already in the container, as after the activity is recreated, or makes a new one, gives it a
 * match guard that always allows matching, and adds it only when it is new.
 */
package com.welretra.radella.im.randomchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.welretra.radella.im.ImResources;

/**
 * Entry activity to random chat
 */

public class RandomChatChooseActivity extends LoginGuardActivity {

    public static void open(Context context){
        Intent intent = new Intent(context, RandomChatChooseActivity.class);
        // NEW_TASK lets callers start it from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(false);
        setContentView(ImResources.LayoutResources.im_activity_random_choose);

        // Checking the container first keeps a restored fragment from being joined by a second
        // copy.
        Fragment existing = getSupportFragmentManager().findFragmentById(ImResources.IdResources.container);
        RandomChatChooseFragment fragment = existing instanceof RandomChatChooseFragment
                ? (RandomChatChooseFragment) existing : RandomChatChooseFragment.newInstance(true);
        // Set on reused and new fragments alike, since the guard is applied in code on every
        // create.
        fragment.setMatchGuard(new RandomChatChooseFragment.MatchGuard() {
            @Override
            public boolean isAllowed() {

                return true;
            }
        });
        if (fragment != existing) {
            getSupportFragmentManager().beginTransaction().add(ImResources.IdResources.container,fragment).commit();
        }

    }
}
