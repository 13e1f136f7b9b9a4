/*
 * Logs into the Hyphenate EMClient as user 1001 before each test and logs out after, so each test
 * starts from its own login. The first test makes one empty conversation and one that gains a
 * saved received message, then expects FastClickUtils.filterConversations to keep only the one
 * holding a message. The second checks that FastClickUtils.isFastClick reports false for a tap
 * after a pause and true for a second tap right after it.
 */
package com.welretra.radella.im.utils;

import static org.junit.Assert.assertEquals;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMBase;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.adapter.EMAConversation;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The conversation list shows only conversations that hold messages. */
@RunWith(RobolectricTestRunner.class)
public class ConversationFilterTest {
    @Before
    public void login() {
        EMClient.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // Logs out first, so a session left by an earlier test does not block this login.
        EMClient.getInstance().logout(false);
        EMClient.getInstance().login("1001", "token", new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
                // A failed login becomes an AssertionError thrown from the callback.
                throw new AssertionError(error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    @After
    public void logout() {
        EMClient.getInstance().logout(false);
    }

    @Test
    public void emptyConversationsAreLeftOut() {
        // The true argument creates the conversation with 2002 even though it has no messages.
        EMClient.getInstance().chatManager().getConversation("2002", EMConversation.EMConversationType.Chat, true);
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody("hello"));
        message.setFrom("3003");
        message.setTo("1001");
        // Saving a received message from 3003 adds a second conversation, keyed by its sender.
        EMClient.getInstance().chatManager().saveMessage(message);

        List<EMBase<EMAConversation>> all =
                new ArrayList<EMBase<EMAConversation>>(EMClient.getInstance().chatManager().getAllConversations().values());
        List<EMBase<EMAConversation>> shown = FastClickUtils.filterConversations(all);

        // Two conversations exist: 2002, which is empty, and 3003, which holds the message.
        assertEquals(2, all.size());
        assertEquals(1, shown.size());
        // The only one kept is the conversation holding the saved message.
        assertEquals("3003", ((EMConversation) shown.get(0)).conversationId());
    }

    @Test
    public void aSecondTapRightAfterTheFirstIsIgnored() throws Exception {
        // Waits past the guard's window, so the first call counts as a fresh tap whatever an
        // earlier test did.
        Thread.sleep(600);
        assertEquals(false, FastClickUtils.isFastClick());
        assertEquals(true, FastClickUtils.isFastClick());
    }
}
