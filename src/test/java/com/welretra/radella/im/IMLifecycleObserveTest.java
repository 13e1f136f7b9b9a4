/*
 * Attaches an IMLifecycleObserve to a bare FragmentActivity that serves as both constructor
 * arguments, then checks two effects. First, once an observed screen is set up the badge count
 * starts over, so the next notification counts 1. Second, after that screen is destroyed, a newly
 * observed screen reloads contacts, so a follow added straight into the server store becomes a
 * contact.
 */
package com.welretra.radella.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.Notification;

import androidx.fragment.app.FragmentActivity;

import com.welretra.radella.im.badge.BadgeHelper;
import com.welretra.radella.im.listener.ImMessageListenerTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen's IM observer (WelretraActivity adds it): showing the screen clears the app
 * badge, and a screen made again after one was closed reloads the contacts.
 */
@RunWith(ImAppRunner.class)
public class IMLifecycleObserveTest {

    private static ActivityController<FragmentActivity> observed() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The new observer is not stored; the test depends only on what it does once the activity
        // goes through its lifecycle.
        new IMLifecycleObserve<>(controller.get(), controller.get());
        return controller;
    }

    @Test
    public void showingClearsTheBadgeAndAScreenMadeAgainReloadsContacts() {
        Application app = RuntimeEnvironment.getApplication();
        ImMessageListenerTest.Syncs syncs = new ImMessageListenerTest.Syncs();
        EventBus.getDefault().register(syncs);
        try {
            long me = ImApp.signIn();
            ImApp.waitFor(() -> syncs.done.get() > 0);
            // This notification raises the count before the screen shows, so a later count of 1
            // proves a reset rather than a count that was never raised.
            BadgeHelper.updateNotificationBadge(app, new Notification(), true);

            ActivityController<FragmentActivity> first = observed().setup();
            Notification next = new Notification();
            BadgeHelper.updateNotificationBadge(app, next, true);
            assertEquals(1, next.number);

            long other;
            synchronized (ImAppRunner.SERVER.store) {
                other = ImAppRunner.SERVER.store.newUser(1).id;
                ImAppRunner.SERVER.store.users.get(me).following.add(other);
            }
            // The follow exists only in the server store, so the app cannot know it yet; a later
            // contact must therefore come from a reload.
            assertFalse(ContactsManager.getInstance().isMyContact(other));
            first.pause().stop().destroy();
            observed().setup();
            ImApp.waitFor(() -> ContactsManager.getInstance().isMyContact(other));
        } finally {
            EventBus.getDefault().unregister(syncs);
        }
    }
}
