/*
 * Runs a video call end to end under ImAppRunner. The test signs in, grants microphone, storage
 * and camera permissions, creates a second user on the test server and opens the chat with that
 * user. Starting a video call from the input presenter launches the call screen, whose setup puts
 * one view in the local container and none in the remote one. A second RTC engine then joins the
 * channel named in the call intent with its video on. The test awaits the connected state and a
 * remote view, removes and restores that view by muting the peer's video, and expects the screen
 * to finish when the peer leaves.
 */
package com.welretra.radella.im.facechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chat.chatui.ChatActivity;
import com.welretra.radella.im.chat.chatui.IMChatFragment;
import com.welretra.radella.im.chatroom.ChatRoomNavigator;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A video call from the chat screen: the call screen shows its own picture, then the peer's while
 * the peer's video is on, and ends when the peer leaves.
 */
@RunWith(ImAppRunner.class)
public class VideoCallActivityTest {
    /**
     * Written by the peer engine's callback and read on the test thread, hence a copy-on-write
     * list.
     */
    private final List<Integer> joined = new CopyOnWriteArrayList<>();

    @Test
    public void aVideoCallShowsThePeersPictureAndEndsWhenThePeerLeaves() throws Exception {
        ImApp.signIn();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA");
        long other;
        // Access to the server's store is made under its lock.
        synchronized (ImAppRunner.SERVER.store) {
            other = ImAppRunner.SERVER.store.newUser(1).id;
        }
        // The extras match the ones the conversation list sets: not a chat room, the peer's id as
        // the conversation, and the single-chat type as an ordinal.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra(ChatRoomNavigator.chatRoomTypeKey, false)
                .putExtra("conversationId", other)
                .putExtra("chatType", EMConversation.EMConversationType.Chat.ordinal())).setup().get();
        IMChatFragment fragment = (IMChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.getInputMenuPresenter().startVideoCall();
        // A one-element array lets the waiting lambda keep the intent it found.
        Intent[] call = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so the first non-null one is kept
        // and compared.
        ImApp.waitFor(() -> (call[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(VideoCallActivity.class.getName(), call[0].getComponent().getClassName());

        VideoCallActivity screen = Robolectric.buildActivity(VideoCallActivity.class, call[0]).setup().get();
        ViewGroup local = screen.findViewById(R.id.local_video);
        ViewGroup remote = screen.findViewById(R.id.remote_video);
        // Before any peer arrives, only the screen's own picture is attached.
        assertEquals(1, local.getChildCount());
        assertEquals(0, remote.getChildCount());

        // the called user's engine comes in with its camera on
        RtcEngine peer = RtcEngine.create(app, "peer", new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                joined.add(uid);
            }
        });
        peer.enableVideo();
        // The peer joins as uid 11 with no token, on the channel taken from the call intent, so
        // both engines share one channel.
        peer.joinChannel("peer", call[0].getStringExtra(VoiceCallActivity.EXTRA_CHANNEL), null, 11);
        TextView state = screen.findViewById(R.id.call_state);
        ImApp.waitFor(() -> state.getText().toString().equals(screen.getString(R.string.im_facechat_connected)));
        assertEquals(1, remote.getChildCount());
        // the peer's camera goes off, and on again
        peer.muteLocalVideoStream(true);
        // With the peer's camera muted, the remote view is removed, and unmuting brings exactly
        // one back.
        ImApp.waitFor(() -> remote.getChildCount() == 0);
        peer.muteLocalVideoStream(false);
        ImApp.waitFor(() -> remote.getChildCount() == 1);

        peer.leaveChannel();
        // The screen ends by itself once the peer leaves; nothing on the screen is clicked.
        ImApp.waitFor(screen::isFinishing);
        // The peer saw exactly one other user join, so the screen's engine joined only once.
        assertTrue(joined.size() == 1);
    }
}
