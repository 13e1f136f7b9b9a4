package com.welretra.radella.im.designate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.protocol.model.Qun.QunCreation;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.chat.chatui.ChatActivity;
import com.welretra.radella.im.chatroom.ChatRoomNavigator;

import core.infra.app.AppComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A group message that mentions the user is kept for that group until the user has been in its
 * chat; one that mentions someone else is not.
 */
@RunWith(ImAppRunner.class)
public class DesignateReceiveTest {

    /** A member's text in the group, mentioning the given users, as the member's client sends it. */
    private static EMMessage mention(long groupId, long messageId, long from, String userIds) {
        EMMessage message = ImHelper.buildReceiveMessage(String.valueOf(messageId), "@you look", String.valueOf(from),
                String.valueOf(groupId), System.currentTimeMillis(), EMMessage.ChatType.GroupChat);
        message.setAttribute("MENA_SUB_TYPE", 8L);
        message.setAttribute("userIds", userIds);
        return message;
    }

    @Test
    public void aMentionOfTheUserIsKeptUntilTheChatIsSeen() {
        Application app = RuntimeEnvironment.getApplication();
        long me = ImApp.signIn();
        long other;
        long third;
        synchronized (ImAppRunner.SERVER.store) {
            other = ImAppRunner.SERVER.store.newUser(1).id;
            third = ImAppRunner.SERVER.store.newUser(1).id;
        }
        QunCreation creation = QunCreation.defaultNormalQun();
        creation.groupname = "walkers";
        creation.addMemberUids(new long[]{other, third});
        long groupId = ((AppComponent) app).apiService().createGroup(creation).blockingFirst().getData().qunid;

        // message ids are numbers, as the IM server gives them
        EMClient.getInstance().chatManager().receive(mention(groupId, groupId * 10 + 1, other, String.valueOf(third)));
        EMClient.getInstance().chatManager().receive(mention(groupId, groupId * 10 + 2, other, third + "," + me));
        ImApp.waitFor(() -> DesignateHelper.getDesignatedEntity(groupId) != null);
        assertEquals(groupId * 10 + 2, DesignateHelper.getDesignatedEntity(groupId).messageId);

        // the intent that ChatActivity.start builds through its route
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra(ChatRoomNavigator.chatRoomTypeKey, false).putExtra("conversationId", groupId)
                .putExtra("chatType", EMConversation.EMConversationType.GroupChat.ordinal())).setup();
        chat.get().onBackPressed();
        ImApp.waitFor(() -> DesignateHelper.getDesignatedEntity(groupId) == null);
        assertNull(DesignateHelper.getDesignatedEntity(groupId));
    }
}
