package com.welretra.radella.im.chat.chatui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chatroom.ChatRoomNavigator;
import com.welretra.radella.im.conversation.ConversationListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** One-to-one chat: a message typed in ChatActivity is sent and its conversation is listed. */
@RunWith(ImAppRunner.class)
public class ChatActivityTest {

    private static long newUser() {
        synchronized (ImAppRunner.SERVER.store) {
            return ImAppRunner.SERVER.store.newUser(1).id;
        }
    }

    /** The intent that ChatActivity.start builds through its route. */
    static Intent chatIntent(long conversationId, EMConversation.EMConversationType type) {
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatRoomNavigator.chatRoomTypeKey, false)
                .putExtra("conversationId", conversationId)
                .putExtra("chatType", type.ordinal());
    }

    @Test
    public void aTypedMessageIsSentAndItsConversationIsListed() {
        ImApp.signIn();
        long other = newUser();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                chatIntent(other, EMConversation.EMConversationType.Chat)).setup().get();
        ImApp.waitFor(() -> chat.findViewById(R.id.et_sendmessage) != null);

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("hello there");
        chat.findViewById(R.id.btn_send).performClick();

        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(String.valueOf(other));
        EMMessage last = conversation.getLastMessage();
        assertEquals("hello there", ((EMTextMessageBody) last.getBody()).getMessage());
        assertEquals(EMMessage.Status.SUCCESS, last.status());
        RecyclerView rows = ImApp.find(chat.findViewById(R.id.row_list), RecyclerView.class);
        ImApp.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);

        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        RecyclerView conversations = ImApp.find(list.findViewById(R.id.list), RecyclerView.class);
        ImApp.waitFor(() -> conversations.getAdapter() != null && conversations.getAdapter().getItemCount() > 0);
        assertEquals(1, conversations.getAdapter().getItemCount());
    }
}
