/*
 * Checks that after the signed-in user sends a message in their chat room, the conversation list
 * shows exactly one row, and that tapping that row starts ChatActivity for the same room. The
 * steps must run in order: send from a chat screen, build the list, wait for one adapter item,
 * clear the list's tap throttle, lay the list out, then click. Started activities are polled from
 * the application shadow. Each poll uses up one started intent, so starts of other screens are
 * dropped until a ChatActivity intent appears.
 */
package com.welretra.radella.im.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMConversation;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chat.chatui.ChatActivity;
import com.welretra.radella.im.conversation.ConversationListActivity;
import com.welretra.radella.im.conversation.k.ConversationItem;
import com.welretra.radella.im.utils.FastClickUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The conversation list folds the user's chat room into one entry, and tapping it opens the room's chat again. */
@RunWith(ImAppRunner.class)
public class ChatRoomLauncherTest {

    @Test
    public void theChatRoomEntryOpensTheRoom() {
        Application app = RuntimeEnvironment.getApplication();
        // The returned room id is used twice: in the chat intent and in the final extra check.
        long roomId = ImApp.signInWithAChatRoom();

        // a message in the room's chat (the intent that ChatRoomNavigator.openChatRoomChat builds)
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra(ChatRoomNavigator.chatRoomTypeKey, true).putExtra("conversationId", roomId)
                .putExtra("chatType", EMConversation.EMConversationType.GroupChat.ordinal())).setup().get();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("anyone here");
        // The send has to happen before the list is built, because the list is then expected to
        // hold exactly one row.
        chat.findViewById(R.id.btn_send).performClick();

        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        RecyclerView conversations = ImApp.find(list.findViewById(R.id.list), RecyclerView.class);
        // The wait needs the adapter to exist and to hold exactly one item; any other count keeps
        // the condition false.
        ImApp.waitFor(() -> conversations.getAdapter() != null && conversations.getAdapter().getItemCount() == 1);

        // the list drops a tap within 500 ms (of real time) of the JVM's last one: this tap comes 600 ms after it
        FastClickUtils.isFastClick();
        long lastTap = System.currentTimeMillis();
        ImApp.waitFor(() -> System.currentTimeMillis() - lastTap > 600);
        // The RecyclerView is measured and laid out by hand at 1080 by 1920 so that position 0 has
        // a laid-out view holder; findViewHolderForAdapterPosition returns null for a position
        // with no laid-out view.
        conversations.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        conversations.layout(0, 0, 1080, 1920);
        conversations.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A one-element array lets the lambda store the intent it polled, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // Each call to getNextStartedActivity removes that intent from the queue, so a start of
        // some other activity is skipped and the next poll reads the one after it.
        ImApp.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && ChatActivity.class.getName().equals(started[0].getComponent().getClassName()));
        // A missing extra falls back to false or 0, so either assertion fails if the intent lacks
        // the room flag or id.
        assertTrue(started[0].getBooleanExtra(ChatRoomNavigator.chatRoomTypeKey, false));
        assertEquals(roomId, started[0].getLongExtra("conversationId", 0));
    }
}
