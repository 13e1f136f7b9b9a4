package com.welretra.radella.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytavik.welretra.protocol.model.FollowParam;
import com.welretra.radella.im.listener.ImMessageListenerTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Following through the contacts source: a followed user becomes a contact (the official contact
 * is not counted), an unfollowed one an unfollower, and a refused follow changes nothing.
 */
@RunWith(ImAppRunner.class)
public class ContactsManagerTest {

    @Test
    public void followingMakesAContactAndUnfollowingAnUnfollower() {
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
                ImAppRunner.SERVER.store.users.get(blocker).blocked.add(me);
            }
            ContactsManager contacts = ContactsManager.getInstance();

            contacts.followUser(FollowParam.follow(other)).blockingFirst();
            ImApp.waitFor(() -> contacts.isMyContact(other));
            assertEquals(1, contacts.getContactCount());

            contacts.followUser(new FollowParam(other, FollowParam.UN_FOLLOW)).blockingFirst();
            assertFalse(contacts.isMyContact(other));
            assertTrue(contacts.isUnFollower(other));

            assertTrue(contacts.followUser(FollowParam.follow(blocker)).blockingFirst().getCode() != 0);
            assertFalse(contacts.isMyContact(blocker));
            assertEquals(0, contacts.getContactCount());
        } finally {
            EventBus.getDefault().unregister(syncs);
        }
    }
}
