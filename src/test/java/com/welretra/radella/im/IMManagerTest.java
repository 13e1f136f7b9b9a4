/*
 * Makes two checks. Signing in to the app logs the IM client in under the same user id, and an app
 * logout logs it out and disconnects. A text message saved into the user's conversation with
 * itself, with a nickname attribute, is read back by getMessagePage as one group notice, and after
 * reconnect the same request yields no page.
 */
package com.welretra.radella.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sytavik.welretra.protocol.model.GroupNotifyAttr;
import com.sytavik.welretra.protocol.model.MessageNotifyInfo;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.sytavik.welretra.repository.UserSessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** IM login and logout follow the app's session (WelretraApplication's session listener); the group notices page and its clearing. */
@RunWith(ImAppRunner.class)
public class IMManagerTest {

    @Test
    public void theAppSessionLogsInToImAndItsLogoutLogsOut() {
        long userId = ImApp.signIn();
        assertEquals(String.valueOf(userId), EMClient.getInstance().getCurrentUser());
        assertEquals(userId, IMManager.getInstance().getCurrentUserId());

        UserSessionManager.getInstance(RuntimeEnvironment.getApplication())
                .logout(RuntimeEnvironment.getApplication()).subscribe(r -> { }, e -> { });
        ImApp.waitFor(() -> EMClient.getInstance().getCurrentUser() == null);
        assertFalse(EMClient.getInstance().isConnected());
        assertNull(UserSessionManager.getInstance(RuntimeEnvironment.getApplication()).getCurrentUser());
    }

    @Test
    public void theGroupNoticePageListsTheUsersNoticesAndClearingRemovesThem() {
        long userId = ImApp.signIn();
        // a group notice, as the IM server leaves it in the user's own conversation
        EMMessage notice = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        notice.addBody(new EMTextMessageBody("wants to join hikers"));
        // Sender and receiver are both the user's own id, so the message lands in the conversation
        // keyed by that id.
        notice.setFrom(String.valueOf(userId));
        notice.setTo(String.valueOf(userId));
        notice.setAttribute("nickname", "amy");
        EMClient.getInstance().chatManager().saveMessage(notice);
        // Page 1 with room for 20 holds the single saved notice.
        PageParam page = new PageParam();
        page.pageindex = 1;
        page.pagesize = 20;

        PageData<MessageNotifyInfo<GroupNotifyAttr>> notices = IMManager.getInstance().getMessagePage(null, page);
        assertEquals(1, notices.list.size());
        assertEquals("amy", notices.list.get(0).attr.nickname);

        IMManager.getInstance().reconnect();
        // After reconnect the same request returns null rather than an empty page.
        assertNull(IMManager.getInstance().getMessagePage(null, page));
    }
}
