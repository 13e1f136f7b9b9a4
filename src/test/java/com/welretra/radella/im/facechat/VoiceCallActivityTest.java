/*
 * Covers voice calls from both sides under ImAppRunner, against a test server whose store holds
 * users, block lists and face chat reports. Calls start from the chat fragment's input presenter
 * and launch the call screen with peer, token and channel extras. The far side is played either by
 * a second RTC engine joined to that channel (peerIn) or by CMD messages carrying acttype, subtype
 * and channelID (command). Report timers and the session limit run on RxJava's computation
 * scheduler, which the tests replace with a TestScheduler and restore in finally. Results are read
 * back as server reports and as the conversation's last message.
 */
package com.welretra.radella.im.facechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.protocol.model.IMFaceChatPermission;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chat.chatui.ChatActivity;
import com.welretra.radella.im.chat.chatui.IMChatFragment;
import com.welretra.radella.im.chatroom.ChatRoomNavigator;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A voice call from the chat screen: the call permission is checked with the backend, the call
 * screen joins the call's channel, connects when the peer is heard, reports the call to the
 * backend, and hangs up.
 */
@RunWith(ImAppRunner.class)
public class VoiceCallActivityTest {
    /**
     * The uids that the peer engine saw join and leave, written from its callbacks and polled
     * through waitFor.
     */
    private final List<Integer> joined = new CopyOnWriteArrayList<>();
    private final List<Integer> left = new CopyOnWriteArrayList<>();

    /** The called user's engine, already in the channel and speaking. */
    private void peerIn(String channel) throws Exception {
        RtcEngine peer = RtcEngine.create(RuntimeEnvironment.getApplication(), "peer", new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                joined.add(uid);
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                left.add(uid);
            }
        });
        // The peer joins as uid 9 with no token. Tests compare left against joined.get(0), which
        // is the call screen's uid as the peer sees it.
        peer.joinChannel("peer", channel, null, 9);
    }

    /** The chat screen that openChat opened, closed after each test so that no layout pass of it outlives the test. */
    private static org.robolectric.android.controller.ActivityController<ChatActivity> chat;

    @After
    public void closeChat() {
        // Controllers are torn down in lifecycle order: pause, stop, destroy. The null check
        // covers a test that fails before any chat is opened.
        if (chat != null) chat.pause().stop().destroy();
        chat = null;
    }

    /** The chat screen with the given user, as the conversation list opens it. */
    private static IMChatFragment openChat(long other) {
        // The controller is kept in the static field so that closeChat can end it after each test.
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatRoomNavigator.chatRoomTypeKey, false)
                .putExtra("conversationId", other)
                .putExtra("chatType", EMConversation.EMConversationType.Chat.ordinal())).setup();
        // setup has already run the activity through resume, so the fragment is in the container
        // by now.
        return (IMChatFragment) chat.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The text of the last message in the chat with the given user. */
    private static String lastText(long other) {
        // The conversation is keyed by the peer's id as a string, the same form that command uses
        // for from and to.
        EMMessage last = EMClient.getInstance().chatManager().getConversation(String.valueOf(other)).getLastMessage();
        // The cast throws ClassCastException if the last message has no text body.
        return ((EMTextMessageBody) last.getBody()).getMessage();
    }

    /** A face chat command to this user, as the other user's FaceChatManager sends it. */
    public static void command(long from, long to, int actType, int subType, String channel) {
        // A send message whose sender is set by hand to the peer's id. The command's meaning sits
        // in the acttype, subtype and channelID attributes, and the body's action is FaceTime.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setFrom(String.valueOf(from));
        message.setTo(String.valueOf(to));
        message.setAttribute("acttype", actType);
        message.setAttribute("subtype", subType);
        message.setAttribute("channelID", channel);
        message.addBody(new EMCmdMessageBody("FaceTime"));
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /** The backend's face chat reports ("facechat connected", "facechat timer") of one call. */
    public static List<JSONObject> reports(String what, String call) {
        List<JSONObject> found = new ArrayList<>();
        // The store lock is held for the whole scan, so reports are not changed while they are
        // iterated.
        synchronized (ImAppRunner.SERVER.store) {
            for (Object report : ImAppRunner.SERVER.store.reports) {
                try {
                    // Each stored report is turned into text and parsed; a report that is not JSON
                    // fails the test with an AssertionError.
                    JSONObject json = new JSONObject(String.valueOf(report));
                    // optString gives an empty string for a missing field, so a report without
                    // these fields never matches a non-empty argument.
                    if (what.equals(json.optString("what")) && call.equals(json.optString("conversationid"))) {
                        found.add(json);
                    }
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return found;
    }

    @Test
    public void aCallFromTheChatIsCheckedConnectsReportsAndHangsUp() throws Exception {
        ImApp.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Unlike the video test, no camera permission is granted.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
        long other;
        synchronized (ImAppRunner.SERVER.store) {
            other = ImAppRunner.SERVER.store.newUser(1).id;
        }
        IMChatFragment fragment = openChat(other);
        // This sleep is needed only because the guard's state can carry over from an earlier test
        // in the same process.
        Thread.sleep(600); // the call button's double-tap guard may hold an earlier test's tap
        fragment.getInputMenuPresenter().startVoiceCall();

        Intent[] call = new Intent[1];
        ImApp.waitFor(() -> (call[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(VoiceCallActivity.class.getName(), call[0].getComponent().getClassName());
        // A default of 0 makes a missing peer extra fail the comparison.
        assertEquals(other, call[0].getLongExtra(VoiceCallActivity.EXTRA_PEER, 0));
        // The token must be present and non-empty; a missing extra throws NullPointerException
        // here.
        assertFalse(call[0].getStringExtra(VoiceCallActivity.EXTRA_TOKEN).isEmpty());

        String channel = call[0].getStringExtra(VoiceCallActivity.EXTRA_CHANNEL);
        // the report timers run on this clock
        TestScheduler clock = new TestScheduler();
        // From here on, every computation scheduler request returns the test clock, so timers fire
        // only when the test triggers or advances it. It is installed before the screen is built
        // so that the screen's timers land on it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            // The peer is already in the channel before the screen is built, so the screen can
            // hear it as soon as it joins.
            peerIn(channel);
            VoiceCallActivity screen = Robolectric.buildActivity(VoiceCallActivity.class, call[0]).setup().get();
            // joined reaches one when the screen's engine enters the peer's channel.
            ImApp.waitFor(() -> joined.size() == 1);
            TextView state = screen.findViewById(R.id.call_state);
            ImApp.waitFor(() -> state.getText().toString().equals(screen.getString(R.string.im_facechat_connected)));
            ImApp.waitFor(() -> {
                // triggerActions runs only work due at the current test time, so the connected
                // report needs no time to pass.
                clock.triggerActions();
                return !reports("facechat connected", channel).isEmpty();
            });
            // chattype in the connected report must be the voice-call code.
            assertEquals(VoiceCallActivity.CALL_VOICE, reports("facechat connected", channel).get(0).getInt("chattype"));
            // a timer report each minute of the call
            ImApp.waitFor(() -> {
                // Each poll moves the clock one minute until a timer report appears.
                clock.advanceTimeBy(1, TimeUnit.MINUTES);
                return !reports("facechat timer", channel).isEmpty();
            });
            JSONObject timer = reports("facechat timer", channel).get(0);
            // isend 0 marks the report of a call still running; the final one, checked below,
            // carries 1.
            assertEquals(0, timer.getInt("isend"));
            // userid in the timer report is the called user.
            assertEquals(other, timer.getLong("userid"));

            Thread.sleep(600); // the end report passes the double-tap guard that the call's start took
            screen.findViewById(R.id.call_hangup).performClick();
            // left gets the screen's uid once its engine leaves the channel after the hangup.
            ImApp.waitFor(() -> left.contains(joined.get(0)));
            assertTrue(screen.isFinishing());
            // The end report is awaited on its own, since it may arrive after the screen is
            // already finishing.
            ImApp.waitFor(() -> reports("facechat timer", channel).stream().anyMatch(r -> r.optInt("isend") == 1));
        } finally {
            // The handler is cleared in finally, so the default scheduler returns for later tests
            // even when an assertion fails.
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void aCallToAUserWhoBlocksTheCallerIsRefusedAndOpensNoCallScreen() throws Exception {
        long me = ImApp.signIn();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
        long other;
        synchronized (ImAppRunner.SERVER.store) {
            other = ImAppRunner.SERVER.store.newUser(1).id;
            // The caller is added to the called user's block list, which the backend's permission
            // check turns into a refusal.
            ImAppRunner.SERVER.store.users.get(other).blocked.add(me);
        }
        IMChatFragment fragment = openChat(other);
        Thread.sleep(600); // the call button's double-tap guard may hold an earlier test's tap
        fragment.getInputMenuPresenter().startVoiceCall();
        // The fragment's permission view model holds the backend's answer; its second field is the
        // resource carrying the permission code.
        MutableLiveData<Pair<Integer, Resource<IMFaceChatPermission>>> answer = fragment.getPermissionViewModel().getFaceChatPermission();
        ImApp.waitFor(() -> answer.getValue() != null);
        // In this blocked case the code is 1.
        assertEquals(1, answer.getValue().second.data.permissioncode);
        // Idling the main looper runs any posted work, so a call screen started late would still
        // show up in the next check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // the refusal stays in the chat as a failed tip
        EMMessage tip = EMClient.getInstance().chatManager().getConversation(String.valueOf(other)).getLastMessage();
        // The refusal is left in the conversation as a message in FAIL status.
        assertEquals(EMMessage.Status.FAIL, tip.status());
    }

    @Test
    public void withoutTheMicrophoneACallAsksForItAndStartsNone() throws Exception {
        ImApp.signIn();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions("android.permission.RECORD_AUDIO");
        long other;
        synchronized (ImAppRunner.SERVER.store) {
            other = ImAppRunner.SERVER.store.newUser(1).id;
        }
        IMChatFragment fragment = openChat(other);
        fragment.getInputMenuPresenter().startVoiceCall();
        // Idling lets the permission request posted by the start call run.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(fragment.getActivity()).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains("android.permission.RECORD_AUDIO"));
        // The answer stays null, so the backend's permission check was never made.
        assertNull(fragment.getPermissionViewModel().getFaceChatPermission().getValue());
        // the system's permission dialogs, and no call screen
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        }
    }

    @Test
    public void anUnansweredCallTimesOutAndAnAnsweredOneEndsAtTheVoiceCallLimit() throws Exception {
        ImApp.signIn();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
        long other;
        synchronized (ImAppRunner.SERVER.store) {
            other = ImAppRunner.SERVER.store.newUser(1).id;
        }
        IMChatFragment fragment = openChat(other);
        Thread.sleep(600); // the call button's double-tap guard may hold an earlier test's tap
        fragment.getInputMenuPresenter().startVoiceCall();
        Intent[] call = new Intent[1];
        ImApp.waitFor(() -> (call[0] = shadowOf(app).getNextStartedActivity()) != null);
        VoiceCallActivity unanswered = Robolectric.buildActivity(VoiceCallActivity.class, call[0]).setup().get();
        // The main looper is idled for 59 seconds and then one more: the unanswered screen is
        // still open at 59 seconds and finishing at 60.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertFalse(unanswered.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(unanswered.isFinishing());
        // The no-response text is left as the chat's last message.
        assertEquals(unanswered.getString(R.string.im_other_no_response), lastText(other));

        // the session's time limit (the backend's intellijvoicetime: 60 minutes) runs on this clock
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            // The sleep lets the second start pass the call button's double-tap guard.
            Thread.sleep(600);
            fragment.getInputMenuPresenter().startVoiceCall();
            ImApp.waitFor(() -> (call[0] = shadowOf(app).getNextStartedActivity()) != null);
            // The peer joins before this screen is built, so this call connects.
            peerIn(call[0].getStringExtra(VoiceCallActivity.EXTRA_CHANNEL));
            VoiceCallActivity screen = Robolectric.buildActivity(VoiceCallActivity.class, call[0]).setup().get();
            TextView state = screen.findViewById(R.id.call_state);
            ImApp.waitFor(() -> state.getText().toString().equals(screen.getString(R.string.im_facechat_connected)));
            ImApp.waitFor(() -> {
                // Each poll moves the clock one minute until the screen finishes by itself.
                clock.advanceTimeBy(1, TimeUnit.MINUTES);
                return screen.isFinishing();
            });
            // The check is at least 60 minutes: the screen may not end earlier, though a later end
            // would still pass.
            assertTrue(clock.now(TimeUnit.MINUTES) >= 60);
            TextView timer = screen.findViewById(R.id.call_timer);
            // The record's text is the time string filled with whatever the timer view shows when
            // the call ends.
            assertEquals(screen.getString(R.string.im_facechat_time, timer.getText()), lastText(other));
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void aCallToABusyUserOrOneWhoRejectsItEndsWithItsRecord() throws Exception {
        long me = ImApp.signIn();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
        long other;
        synchronized (ImAppRunner.SERVER.store) {
            other = ImAppRunner.SERVER.store.newUser(1).id;
        }
        IMChatFragment fragment = openChat(other);
        // the called user's answer: busy (ack, subtype 1), or rejected (end, subtype 3)
        int[][] answers = {{2, 1, R.string.im_other_facechating}, {3, 3, R.string.im_facechat_unconnect}};
        for (int[] answer : answers) {
            // Without this sleep, the second pass through the loop could hit the guard left by the
            // first pass's tap.
            Thread.sleep(600); // the call button's double-tap guard may hold an earlier tap
            fragment.getInputMenuPresenter().startVoiceCall();
            Intent[] call = new Intent[1];
            ImApp.waitFor(() -> (call[0] = shadowOf(app).getNextStartedActivity()) != null);
            VoiceCallActivity screen = Robolectric.buildActivity(VoiceCallActivity.class, call[0]).setup().get();
            // The answer carries this call's channel, taken from its intent, with the peer as
            // sender and this user as recipient.
            command(other, me, answer[0], answer[1], call[0].getStringExtra(VoiceCallActivity.EXTRA_CHANNEL));
            ImApp.waitFor(screen::isFinishing);
            // The call ends with the row's record as the last message in the chat.
            assertEquals(screen.getString(answer[2]), lastText(other));
        }
    }

    @Test
    public void aCallFromAnotherUserRingsIsAnsweredAndConnects() throws Exception {
        long me = ImApp.signIn();
        Application app = RuntimeEnvironment.getApplication();
        long other;
        synchronized (ImAppRunner.SERVER.store) {
            other = ImAppRunner.SERVER.store.newUser(1).id;
        }
        // the other user's side: the backend's check gives the call's channel, then the request and,
        // once it is acknowledged, the accept
        String channel = new JSONObject(ImAppRunner.SERVER.as(other, "/api/chat", 103,
                "{\"chattype\":3,\"conversationuserid\":" + me + "}")).getString("conversationid");
        // The request uses the voice-call code as its subtype and is sent before the
        // acknowledgement that follows it.
        command(other, me, 1, VoiceCallActivity.CALL_VOICE, channel);
        command(other, me, 4, 3, channel);
        Intent[] call = new Intent[1];
        ImApp.waitFor(() -> (call[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(VoiceCallActivity.class.getName(), call[0].getComponent().getClassName());
        assertEquals(other, call[0].getLongExtra(VoiceCallActivity.EXTRA_PEER, 0));
        // The incoming screen is given the caller's id and the caller's channel, not a new
        // channel.
        assertEquals(channel, call[0].getStringExtra(VoiceCallActivity.EXTRA_CHANNEL));

        peerIn(channel);
        VoiceCallActivity screen = Robolectric.buildActivity(VoiceCallActivity.class, call[0]).setup().get();
        TextView state = screen.findViewById(R.id.call_state);
        // An incoming screen opens in the ringing state and has not joined the channel, so the
        // peer has seen no one yet.
        assertEquals(screen.getString(R.string.im_facechat_incoming), state.getText().toString());
        assertTrue(joined.isEmpty());
        // Accepting joins the screen's engine to the channel, which the peer's onUserJoined then
        // reports.
        screen.findViewById(R.id.call_accept).performClick();
        ImApp.waitFor(() -> joined.size() == 1);
        ImApp.waitFor(() -> state.getText().toString().equals(screen.getString(R.string.im_facechat_connected)));

        // the caller hangs up
        command(other, me, 3, 1, channel);
        // The end command from the caller closes the screen with no click on this side.
        ImApp.waitFor(screen::isFinishing);
        EMMessage record = EMClient.getInstance().chatManager().getConversation(String.valueOf(other)).getLastMessage();
        // The call record is stored as received, since the other user placed the call.
        assertEquals(EMMessage.Direct.RECEIVE, record.direct());
        // Filling the time string with an empty argument gives its fixed prefix, which the record
        // must start with.
        assertTrue(lastText(other).startsWith(screen.getString(R.string.im_facechat_time, "")));
    }
}
