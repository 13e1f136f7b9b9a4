/*
 * Signs in, waits for the first sync event, then follows, unfollows and tries to follow a user who
 * blocks the signed-in one. ContactsManager's contact set and count are checked after each step.
 * Last, the server's follow route is swapped for one that runs the real handler but returns null.
 * It is put back in a finally block, so later tests see the normal route even if this follow
 * fails.
 */
package com.welretra.radella.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytavik.welretra.protocol.model.FollowParam;
import com.welretra.radella.im.listener.ImMessageListenerTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.util.Map;

import stubs.server.BackendServer;

/**
 * Following through the contacts source: a followed user becomes a contact (the official contact
 * is not counted), an unfollowed one an unfollower, and a refused follow changes nothing.
 */
@RunWith(ImAppRunner.class)
public class ContactsManagerTest {

    @Test
    public void followingMakesAContactAndUnfollowingAnUnfollower() throws Exception {
        ImMessageListenerTest.Syncs syncs = new ImMessageListenerTest.Syncs();
        EventBus.getDefault().register(syncs);
        try {
            long me = ImApp.signIn();
            ImApp.waitFor(() -> syncs.done.get() > 0);
            long other;
            long blocker;
            synchronized (ImAppRunner.SERVER.store) {
                other = ImAppRunner.SERVER.store.newUser(1).id;
                blocker = ImAppRunner.SERVER.store.newUser(1).id;
                // The blocker's blocked set holds the signed-in id, and the server uses that to
                // refuse this user's follow below.
                ImAppRunner.SERVER.store.users.get(blocker).blocked.add(me);
            }
            ContactsManager contacts = ContactsManager.getInstance();

            contacts.followUser(FollowParam.follow(other)).blockingFirst();
            // The new contact appears asynchronously, so it is awaited, while the unfollow below
            // is asserted right after blockingFirst returns.
            ImApp.waitFor(() -> contacts.isMyContact(other));
            assertEquals(1, contacts.getContactCount());

            contacts.followUser(new FollowParam(other, FollowParam.UN_FOLLOW)).blockingFirst();
            assertFalse(contacts.isMyContact(other));
            assertTrue(contacts.isUnFollower(other));

            // The refusal arrives as a result with a non-zero code, not as an Rx error; an error
            // would make blockingFirst throw.
            assertTrue(contacts.followUser(FollowParam.follow(blocker)).blockingFirst().getCode() != 0);
            assertFalse(contacts.isMyContact(blocker));
            assertEquals(0, contacts.getContactCount());

            // a follow whose success carries no data still makes a contact
            BackendServer.Handler follow = followRoute();
            // The wrapper calls the real handler, so the follow still takes effect in the store,
            // but it returns null, giving a success with no data.
            ImAppRunner.SERVER.on("/api/friendship", 9, c -> {
                follow.handle(c);
                return null;
            });
            try {
                contacts.followUser(FollowParam.follow(other)).blockingFirst();
            } finally {
                ImAppRunner.SERVER.on("/api/friendship", 9, follow);
            }
            ImApp.waitFor(() -> contacts.isMyContact(other));
        } finally {
            EventBus.getDefault().unregister(syncs);
        }
    }

    /** The backend stand-in's follow route, to answer one follow differently. */
    @SuppressWarnings("unchecked")
    private static BackendServer.Handler followRoute() throws ReflectiveOperationException {
        Field routes = BackendServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        // Routes are keyed as path, "#", then the number, matching the two arguments given to
        // SERVER.on.
        return ((Map<String, BackendServer.Handler>) routes.get(ImAppRunner.SERVER)).get("/api/friendship#9");
    }
}
