/*
 * Runs RandomChatMatchActivity end to end against ImAppRunner.SERVER: the screen asks the backend
 * for a match and, once it gets one, starts the next screen and finishes itself. The text-chat
 * test waits until the other user sees this user in the list from waiting, has that user ask, and
 * expects ChatActivity with them. The call test loops over voice and video. The other user asks
 * first, and the started call screen is followed into an Agora channel where a second RtcEngine
 * plays the peer. The timeout test installs a TestScheduler as RxJava's computation scheduler, so
 * the two-minute countdown advances only when the test moves the clock.
 */
package com.welretra.radella.im.randomchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chat.chatui.ChatActivity;
import com.welretra.radella.im.facechat.RandomVideoCallActivity;
import com.welretra.radella.im.facechat.RandomVoiceCallActivity;
import com.welretra.radella.im.facechat.VoiceCallActivity;
import com.welretra.radella.im.facechat.VoiceCallActivityTest;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Random chat: the match screen waits for another user who asks for a text chat, then opens the
 * chat with them; a voice or video match opens the call with the matched user on the match's
 * channel.
 */
@RunWith(ImAppRunner.class)
public class RandomChatMatchActivityTest {

    /** The users who wait for a match, as the backend lists them. */
    private static String waiting(long asker) {
        // Turns the checked exception into an AssertionError, so the helper can be called inside
        // the lambdas passed to waitFor.
        try {
            return ImAppRunner.SERVER.as(asker, "/api/chat", 57, "{}");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theMatchScreenWaitsForAnotherUserAndOpensTheirChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // signIn returns this user's id, which the tests then look for in the backend's answers.
        long me = ImApp.signIn();
        long other;
        synchronized (ImAppRunner.SERVER.store) {
            other = ImAppRunner.SERVER.store.newUser(1).id;
        }
        // the screen asks for a match and waits (58001: ask again in 5 s); then another user asks
        RandomChatMatchActivity screen = Robolectric.buildActivity(RandomChatMatchActivity.class,
                new Intent(app, RandomChatMatchActivity.class).putExtra("matchType", RandomChatMatchActivity.TYPE_CHAT)).setup().get();
        // Waits until the screen's own ask has put this user on the waiting list.
        ImApp.waitFor(() -> waiting(other).contains("\"userid\":" + me));
        String answer = ImAppRunner.SERVER.as(other, "/api/chat", 58, "{\"chattype\":" + RandomChatMatchActivity.TYPE_CHAT + "}");
        // The screen has not reacted yet. It learns of the match only on its own next ask, so the
        // chat is started later and awaited below.
        assertFalse(screen.isFinishing());
        assertTrue(answer.contains("\"userid\":" + me));

        Intent[] chat = new Intent[1];
        ImApp.waitFor(() -> (chat[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
        // The chat is opened with the other user's id as its conversation.
        assertEquals(other, chat[0].getLongExtra("conversationId", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aVoiceOrVideoMatchOpensTheCallWithTheMatchedUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long me = ImApp.signIn();
        // Each type gets a fresh other user, so no match is left over from the previous pass.
        for (int type : new int[]{RandomChatMatchActivity.TYPE_VOICE, RandomChatMatchActivity.TYPE_VIDEO}) {
            long other;
            synchronized (ImAppRunner.SERVER.store) {
                other = ImAppRunner.SERVER.store.newUser(1).id;
            }
            String ask = "{\"chattype\":" + type + "}";
            try {
                ImAppRunner.SERVER.as(other, "/api/chat", 58, ask);
            } catch (RuntimeException waiting) {
                // 58001: the other user waits, so the screen's first ask finds them
            }
            try {
                RandomChatMatchActivity screen = Robolectric.buildActivity(RandomChatMatchActivity.class,
                        new Intent(app, RandomChatMatchActivity.class).putExtra("matchType", type)).setup().get();
                Intent[] call = new Intent[1];
                ImApp.waitFor(() -> (call[0] = shadowOf(app).getNextStartedActivity()) != null);
                assertTrue(screen.isFinishing());
                Class<? extends VoiceCallActivity> expected = type == RandomChatMatchActivity.TYPE_VOICE ? RandomVoiceCallActivity.class : RandomVideoCallActivity.class;
                assertEquals(expected.getName(), call[0].getComponent().getClassName());
                // The call is started with the other user as peer.
                assertEquals(other, call[0].getLongExtra("peerUserId", 0));
                // the other user's next ask is given the same match
                String channel = call[0].getStringExtra("channelId");
                String theirs = ImAppRunner.SERVER.as(other, "/api/chat", 58, ask);
                // The other user's repeated ask returns this user and the same conversationid as
                // the call intent's channel, so both sides were given one match. The answer itself
                // is the failure message.
                assertTrue(theirs, theirs.contains("\"userid\":" + me) && theirs.contains("\"conversationid\":\"" + channel + "\""));

                // the call screen joins the match's channel at once, and connects when the other user is heard
                List<Integer> joined = new CopyOnWriteArrayList<>();
                RtcEngine peer = RtcEngine.create(app, "peer", new IRtcEngineEventHandler() {
                    @Override
                    public void onUserJoined(int uid, int elapsed) {
                        joined.add(uid);
                    }
                });
                // The peer joins the channel as uid 12 before the call screen exists. joined then
                // reaches one when the call screen's user joins the same channel.
                peer.joinChannel("peer", channel, null, 12);
                VoiceCallActivity callScreen = Robolectric.buildActivity(expected, call[0]).setup().get();
                ImApp.waitFor(() -> joined.size() == 1);
                TextView state = callScreen.findViewById(R.id.call_state);
                ImApp.waitFor(() -> state.getText().toString().equals(callScreen.getString(R.string.im_facechat_connected)));
                // Waits until a "facechat connected" report exists for this channel, then checks
                // that the first one names the loop's chat type.
                ImApp.waitFor(() -> !VoiceCallActivityTest.reports("facechat connected", channel).isEmpty());
                assertEquals(type, VoiceCallActivityTest.reports("facechat connected", channel).get(0).getInt("chattype"));
                // the other user hangs up
                VoiceCallActivityTest.command(other, me, 3, 1, channel);
                // The call screen finishes once the hang-up arrives.
                ImApp.waitFor(callScreen::isFinishing);
                // The peer engine leaves the channel before the next type reuses the same pattern
                // with a new channel.
                peer.leaveChannel();
            } finally {
                // Sent for the other user even when an assertion fails.
                ImAppRunner.SERVER.as(other, "/api/chat", 92, "{}");
            }
        }
    }

    @Test
    public void withNoMatchInTwoMinutesTheScreenSaysSoAndItsButtonSearchesAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImApp.signIn();
        // the countdown runs on this clock
        TestScheduler clock = new TestScheduler();
        // Every request for the computation scheduler now returns this one clock. It is reset in
        // the finally block, or later tests would keep a clock that never moves on its own.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        RandomChatMatchActivity screen = null;
        try {
            screen = Robolectric.buildActivity(RandomChatMatchActivity.class,
                    new Intent(app, RandomChatMatchActivity.class).putExtra("matchType", RandomChatMatchActivity.TYPE_VIDEO)).setup().get();
            TextView matching = screen.findViewById(R.id.matching_text);
            TextView time = screen.findViewById(R.id.time);
            View again = screen.findViewById(R.id.match_btn);
            assertEquals(screen.getString(R.string.im_random_chat_match_waiting), matching.getText().toString());
            assertFalse(again.isShown());
            String failed = screen.getString(R.string.im_random_chat_match_fail);
            // Advances one second per poll until the failure text appears.
            ImApp.waitFor(() -> {
                clock.advanceTimeBy(1, TimeUnit.SECONDS);
                return matching.getText().toString().equals(failed);
            });
            // At least 120 seconds had to pass, so the failure did not appear before two minutes.
            assertTrue(clock.now(TimeUnit.SECONDS) >= 120);
            assertFalse(time.isShown());
            assertTrue(again.isShown());

            again.performClick();
            // Runs the UI work posted by the click before the text and button are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.getString(R.string.im_random_chat_match_waiting), matching.getText().toString());
            assertFalse(again.isShown());
            ImApp.waitFor(() -> {
                clock.advanceTimeBy(1, TimeUnit.SECONDS);
                // After the retry, one more second shows "119", i.e. 120 − 1. So the countdown
                // restarted from two minutes.
                return time.isShown() && time.getText().toString().equals(time.getContext().getString(R.string.im_time, "119"));
            });
        } finally {
            // Restores RxJava's default scheduler. screen stays null if building the activity
            // threw, hence the check.
            RxJavaPlugins.setComputationSchedulerHandler(null);
            if (screen != null) {
                screen.onBackPressed();
            }
        }
    }
}
