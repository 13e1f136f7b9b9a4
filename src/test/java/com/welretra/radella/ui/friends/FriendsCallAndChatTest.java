/*
 * Checks the chat and voice call screens built on the Hyphenate IM client. Each test signs in and
 * then waits until EMClient reports a current user, because the IM login finishes asynchronously
 * after sign-in. The chat test builds ChatActivity from the intent that startChat sends and
 * follows its config menu to the details screen. The call test dials a peer, hangs up, and reads
 * the record left as the last message of the peer's conversation.
 */
package com.welretra.radella.ui.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.welretra.radella.R;
import com.welretra.radella.ui.user.PeopleTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.server.Store;

/**
 * The chat and IM SDK voice call screens of ui/friends: a chat opens its conversation and its
 * details screen; an outgoing call rings at the peer and leaves its record when hung up.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsCallAndChatTest {

    @Test
    public void aChatShowsItsConversationAndOpensItsDetails() {
        Store.User me = PeopleTestSupport.signIn();
        // Without an IM user the chat fragment would have no logged-in client to open its
        // conversation with.
        PeopleTestSupport.waitFor(() -> EMClient.getInstance().getCurrentUser() != null);
        Store.User peer = PeopleTestSupport.newUser("chat peer");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        ChatActivity.startChat(caller, String.valueOf(peer.id), String.valueOf(peer.id), false, "chat peer", "",
                String.valueOf(me.id), 1);
        // The chat screen is built from the very intent that startChat sent, so the extras
        // startChat writes are what the screen reads.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // The conversation fragment sits in R.id.container, and its conversation id must be the
        // peer's id.
        ChatFragment conversation = (ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(peer.id, conversation.conversationId);
        assertEquals("chat peer", chat.getTitle().toString());

        shadowOf(chat).clickMenuItem(R.id.menu_config);
        // The config menu opens SignalChatManagerActivity with the peer's id as its roleId extra.
        Intent details = shadowOf(chat).getNextStartedActivity();
        assertEquals(SignalChatManagerActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(String.valueOf(peer.id), details.getStringExtra("roleId"));
    }

    @Test
    public void anOutgoingCallRingsAndItsHangUpIsRecordedInTheChat() {
        PeopleTestSupport.signIn();
        PeopleTestSupport.waitFor(() -> EMClient.getInstance().getCurrentUser() != null);
        Store.User peer = PeopleTestSupport.newUser("callee");
        Application app = RuntimeEnvironment.getApplication();

        // The username extra carries the callee's id as a string, and that id is what the screen
        // dials.
        VoiceCallActivity call = Robolectric.buildActivity(VoiceCallActivity.class,
                new Intent(app, VoiceCallActivity.class).putExtra("username", String.valueOf(peer.id))).setup().get();
        ShadowLooper.idleMainLooper();
        TextView state = call.findViewById(R.id.tv_call_state);
        // After setup and an idle pass, the state label must read have_connected_with.
        assertEquals(app.getString(R.string.have_connected_with), state.getText().toString());

        call.findViewById(R.id.btn_hangup_call).performClick();
        // Advancing the main looper by 300 ms runs work that was delayed after the hang-up, before
        // finishing and the record are checked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(call.isFinishing());
        // The record is the last message of the conversation keyed by the peer's id.
        EMMessage record = EMClient.getInstance().chatManager().getConversation(String.valueOf(peer.id)).getLastMessage();
        assertEquals(app.getString(R.string.Has_been_cancelled), ((EMTextMessageBody) record.getBody()).getMessage());
        // Its text must be Has_been_cancelled, and the is_voice_call attribute must be true. The
        // default false means a missing attribute fails the test.
        assertTrue(record.getBooleanAttribute("is_voice_call", false));
    }
}
