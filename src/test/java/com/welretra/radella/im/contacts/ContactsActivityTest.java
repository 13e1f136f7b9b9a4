package com.welretra.radella.im.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chatroom.ChatRoomNavigator;
import com.welretra.radella.im.listener.ImMessageListenerTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The contacts screen lists the user's contacts and opens a chat with the one tapped, and its chat
 * room entry gives the user a room to chat in, or opens the one the user has; the picker hands back the
 * contacts picked.
 */
@RunWith(ImAppRunner.class)
public class ContactsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs in, and makes a new user the signed-in user's contact once the session's own contact sync is done. */
    private static long signInWithAContact() {
        ImMessageListenerTest.Syncs syncs = new ImMessageListenerTest.Syncs();
        EventBus.getDefault().register(syncs);
        try {
            long me = ImApp.signIn();
            ImApp.waitFor(() -> syncs.done.get() > 0);
            int before = syncs.done.get();
            long other;
            synchronized (ImAppRunner.SERVER.store) {
                other = ImAppRunner.SERVER.store.newUser(1).id;
                ImAppRunner.SERVER.store.users.get(me).following.add(other);
            }
            ContactsManager.getInstance().refreshContacts();
            ImApp.waitFor(() -> syncs.done.get() > before);
            return other;
        } finally {
            EventBus.getDefault().unregister(syncs);
        }
    }

    /** The list row of the user (the list also holds the official contact, a header and a footer). */
    private static int rowOf(ListView list, long userId) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof WelretraContactUser && ((WelretraContactUser) item).userid == userId) {
                return i;
            }
        }
        return -1;
    }

    /** The next screen that the app started through a route (ARouter starts it on its own thread). */
    private Intent nextStarted() {
        Intent[] started = new Intent[1];
        ImApp.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void aTappedContactIsChattedWithAndTheChatRoomEntryGivesARoom() {
        long other = signInWithAContact();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
                new Intent(app, ContactsActivity.class)).setup().get();
        ListView list = ImApp.find(contacts.findViewById(R.id.container), ListView.class);
        ImApp.waitFor(() -> rowOf(list, other) >= 0);

        int row = rowOf(list, other);
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        Intent chat = nextStarted();
        assertEquals("com.welretra.radella.im.chat.chatui.ChatActivity", chat.getComponent().getClassName());
        assertEquals(other, chat.getLongExtra("conversationId", 0));
        assertEquals(EMConversation.EMConversationType.Chat.ordinal(), chat.getIntExtra("chatType", -1));

        // the header's chat room entry: the user has no room yet, so one is made and its chat opens
        ContactsHeaderView header = ImApp.find(contacts.findViewById(R.id.container), ContactsHeaderView.class);
        header.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialog confirm = (ConfirmDialog) contacts.getSupportFragmentManager()
                .findFragmentByTag(ConfirmDialog.class.getSimpleName());
        confirm.getDialog().findViewById(R.id.ok).performClick();
        Intent room = nextStarted();
        assertEquals("com.welretra.radella.im.chat.chatui.ChatActivity", room.getComponent().getClassName());
        assertTrue(room.getBooleanExtra(ChatRoomNavigator.chatRoomTypeKey, false));
        assertTrue(room.getLongExtra("conversationId", 0) > 0);
    }

    @Test
    public void theChatRoomEntryOpensTheRoomTheUserHas() {
        long roomId = ImApp.signInWithAChatRoom();

        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
                new Intent(app, ContactsActivity.class)).setup().get();
        ImApp.find(contacts.findViewById(R.id.container), ContactsHeaderView.class).getChildAt(2).performClick();
        Intent room = nextStarted();
        assertTrue(room.getBooleanExtra(ChatRoomNavigator.chatRoomTypeKey, false));
        assertEquals(roomId, room.getLongExtra("conversationId", 0));
    }

    @Test
    public void thePickerHandsBackThePickedContacts() {
        long other = signInWithAContact();
        // as the comment screen starts it (ContactChoiceModeActivity.start, multiple choice)
        Intent intent = new Intent(app, ContactChoiceModeActivity.class)
                .putExtra("ChoiceMode", ListView.CHOICE_MODE_MULTIPLE).putExtra("title", "Mention");
        ContactChoiceModeActivity picker = Robolectric.buildActivity(ContactChoiceModeActivity.class, intent).setup().get();
        ListView list = ImApp.find(picker.findViewById(R.id.container), ListView.class);
        ImApp.waitFor(() -> rowOf(list, other) >= 0);

        // done with nobody picked says so and stays
        TextView done = picker.findViewById(R.id.btnRight);
        done.performClick();
        assertEquals(picker.getString(R.string.contacts_choice_null_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        int row = rowOf(list, other);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        assertEquals(picker.getString(R.string.contacts_choice_title_right1, "1"), done.getText().toString());
        done.performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<WelretraContactUser> picked = shadowOf(picker).getResultIntent()
                .getParcelableArrayListExtra(ContactChoiceModeActivity.USER_LIST_EXTRA);
        assertEquals(1, picked.size());
        assertEquals(other, picked.get(0).userid);
    }
}
