package com.welretra.radella.ui.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.welretra.radella.R;
import com.welretra.radella.ui.user.PeopleTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.server.Store;

/** The IM SDK voice call screen of ui/friends: an outgoing call rings at the peer and leaves its record when hung up. */
@RunWith(RobolectricTestRunner.class)
public class FriendsCallAndChatTest {

    @BeforeClass
    public static void backend() {
        PeopleTestSupport.start();
    }

    @Test
    public void anOutgoingCallRingsAndItsHangUpIsRecordedInTheChat() {
        PeopleTestSupport.signIn();
        PeopleTestSupport.waitFor(() -> EMClient.getInstance().getCurrentUser() != null);
        Store.User peer = PeopleTestSupport.newUser("callee");
        Application app = RuntimeEnvironment.getApplication();

        VoiceCallActivity call = Robolectric.buildActivity(VoiceCallActivity.class,
                new Intent(app, VoiceCallActivity.class).putExtra("username", String.valueOf(peer.id))).setup().get();
        ShadowLooper.idleMainLooper();
        TextView state = call.findViewById(R.id.tv_call_state);
        assertEquals(app.getString(R.string.have_connected_with), state.getText().toString());

        call.findViewById(R.id.btn_hangup_call).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(call.isFinishing());
        EMMessage record = EMClient.getInstance().chatManager().getConversation(String.valueOf(peer.id)).getLastMessage();
        assertEquals(app.getString(R.string.Has_been_cancelled), ((EMTextMessageBody) record.getBody()).getMessage());
        assertTrue(record.getBooleanAttribute("is_voice_call", false));
    }
}
