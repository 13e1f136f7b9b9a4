package com.welretra.radella.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.lib.event.NetStateEvent;
import com.sytavik.welretra.protocol.model.Qun.QunCreation;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.im.chat.chatui.ChatActivity;

import core.infra.app.AppComponent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** What the IM server tells the app: a lost connection, a login on another device, a group gone. */
@RunWith(ImAppRunner.class)
public class ImServerNoticeTest {
    private final AtomicInteger offline = new AtomicInteger();

    @Subscribe
    public void onNetState(NetStateEvent event) {
        offline.incrementAndGet();
    }

    @Test
    public void aLostConnectionComesBackButALoginElsewhereLogsOutOfIm() {
        long me = ImApp.signIn();
        // The sign-in's IM login ends on the app's worker after signIn returns, and an earlier test's
        // login may end in this test, its keeper checking with that test's app: log out of IM and in
        // again on this thread, so that this app's keeper replaces it before the first loss.
        IMManager.getInstance().logout();
        ImHelper.refreshLogin(RuntimeEnvironment.getApplication());
        // each time: the login that brings it back leaves the next loss its own retry
        for (int loss = 0; loss < 2; loss++) {
            EMClient.getInstance().disconnect(EMError.NETWORK_ERROR);
            assertEquals(me, IMManager.getInstance().getCurrentUserId());
            ShadowLooper.idleMainLooper(ConnectionKeeper.CHECK_INTERVAL, TimeUnit.MILLISECONDS);
            ImApp.waitFor(() -> EMClient.getInstance().isConnected());
        }
        assertEquals(String.valueOf(me), EMClient.getInstance().getCurrentUser());

        EventBus.getDefault().register(this);
        try {
            EMClient.getInstance().disconnect(EMError.USER_LOGIN_ANOTHER_DEVICE);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertNull(EMClient.getInstance().getCurrentUser());
        assertEquals(0, IMManager.getInstance().getCurrentUserId());
        // the session's end and the app session still standing are both told (a live room leaves)
        assertEquals(2, offline.get());
        assertNotNull(UserSessionManager.getInstance(RuntimeEnvironment.getApplication()).getCurrentUser());
        // and the keeper does not log in again
        ShadowLooper.idleMainLooper(ConnectionKeeper.CHECK_INTERVAL, TimeUnit.MILLISECONDS);
        assertFalse(EMClient.getInstance().isConnected());
    }

    private static long newGroup(String name) {
        QunCreation creation = QunCreation.defaultNormalQun();
        creation.groupname = name;
        return ((AppComponent) RuntimeEnvironment.getApplication()).apiService()
                .createGroup(creation).blockingFirst().getData().qunid;
    }

    private static EMConversation conversation(long groupId) {
        return EMClient.getInstance().chatManager()
                .getConversation(String.valueOf(groupId), EMConversation.EMConversationType.GroupChat);
    }

    @Test
    public void aGroupDestroyedOrLeftDropsItsConversationAlsoWhileItsChatIsOpen() {
        ImApp.signIn();
        long open = newGroup("hikers");
        long left = newGroup("divers");
        ImHelper.sendCustomMessage("card", "see you", left, EMMessage.ChatType.GroupChat, 1);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("conversationId", open)
                .putExtra("chatType", EMConversation.EMConversationType.GroupChat.ordinal())).setup().get();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("trail at nine");
        chat.findViewById(R.id.btn_send).performClick();
        assertNotNull(conversation(open));

        EMClient.getInstance().groupManager().groupGone(String.valueOf(left), "divers", false);
        assertNull(conversation(left));
        assertNotNull(conversation(open));
        EMClient.getInstance().groupManager().groupGone(String.valueOf(open), "hikers", true);
        assertNull(conversation(open));
    }
}
