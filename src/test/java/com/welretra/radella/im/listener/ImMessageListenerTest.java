package com.welretra.radella.im.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.evententity.ContactsEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * A message that waited on the IM server reaches the app's listener when the user logs in again:
 * a contact's is notified, a stranger's is dropped while the user takes no stranger messages.
 */
@RunWith(ImAppRunner.class)
public class ImMessageListenerTest {

    private static long newUser(long me, boolean followed) {
        synchronized (ImAppRunner.SERVER.store) {
            long other = ImAppRunner.SERVER.store.newUser(1).id;
            if (followed) {
                ImAppRunner.SERVER.store.users.get(me).following.add(other);
            }
            return other;
        }
    }

    /** Another user sends a text to the signed-in user while the app is logged out of IM. */
    private static void receive(long me, long other, String text) {
        EMClient.getInstance().logout(false);
        EMClient.getInstance().login(String.valueOf(other), "secret", null);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, String.valueOf(me)));
        EMClient.getInstance().logout(false);
        ImHelper.refreshLogin(RuntimeEnvironment.getApplication());
        ImApp.waitFor(() -> String.valueOf(me).equals(EMClient.getInstance().getCurrentUser()));
    }

    private static Role role() {
        return UserSessionManager.getInstance(RuntimeEnvironment.getApplication()).getCurrentUser().role;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Counts the contact syncs that finished: ContactsManager posts this event on its worker after
     * each (the IM login posts it too, on the main thread).
     */
    public static class Syncs {
        public final AtomicInteger done = new AtomicInteger();

        @Subscribe
        public void onContacts(ContactsEvent event) {
            if (event.objective == ContactsEvent.EventObjective.NOTIFY_CONVERSATION_FRESH
                    && Looper.myLooper() != Looper.getMainLooper()) {
                done.incrementAndGet();
            }
        }
    }

    @Test
    public void aContactsMessageIsNotified() {
        Syncs syncs = new Syncs();
        EventBus.getDefault().register(syncs);
        try {
            long me = ImApp.signIn();
            role().allowMessageNotification = true;
            // the session's own contact sync (started at sign-in) ends before the contact is added
            ImApp.waitFor(() -> syncs.done.get() > 0);
            int before = syncs.done.get();
            long other = newUser(me, true);
            ContactsManager.getInstance().refreshContacts();
            ImApp.waitFor(() -> syncs.done.get() > before);
            assertTrue(ContactsManager.getInstance().isMyContact(other));

            receive(me, other, "are you there");
            ImApp.waitFor(() -> shadowOf(notifications()).size() == 1);
            assertTrue(shadowOf(notifications()).getAllNotifications().get(0).extras
                    .getCharSequence("android.text").toString().contains("are you there"));
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(String.valueOf(other));
            assertEquals(1, conversation.getAllMsgCount());
        } finally {
            EventBus.getDefault().unregister(syncs);
        }
    }

    /** A chat room's message ahead of a stranger's in one batch: the stranger's is still dropped. */
    @Test
    public void aMessageAfterAChatRoomsMessageInOneBatchIsStillHandled() {
        long me = ImApp.signIn();
        role().allowStrangerMessage = false;
        long other = newUser(me, false);

        EMMessage room = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        room.addBody(new EMTextMessageBody("hello room"));
        room.setChatType(EMMessage.ChatType.ChatRoom);
        room.setTo("555");
        EMMessage text = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        text.addBody(new EMTextMessageBody("hello stranger"));
        text.setFrom(String.valueOf(other));
        text.setTo(String.valueOf(me));
        EMClient.getInstance().chatManager().saveMessage(text);
        assertTrue(EMClient.getInstance().chatManager().getConversation(String.valueOf(other)) != null);
        new ImMessageListener().onMessageReceived(Arrays.asList(room, text));
        ImApp.waitFor(() -> EMClient.getInstance().chatManager().getConversation(String.valueOf(other)) == null);
    }

    @Test
    public void aStrangersMessageIsDroppedWhenStrangersAreNotAllowed() {
        long me = ImApp.signIn();
        role().allowStrangerMessage = false;
        role().allowMessageNotification = true;

        long other = newUser(me, false);
        receive(me, other, "hello stranger");

        // the login delivered and stored the message; the listener's worker then drops it and its
        // conversation, and a message it drops is never notified
        ImApp.waitFor(() -> EMClient.getInstance().chatManager().getConversation(String.valueOf(other)) == null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications()).size());
        assertNull(EMClient.getInstance().chatManager().getConversation(String.valueOf(other)));
    }
}
