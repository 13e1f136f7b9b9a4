/*
 * Opens ChatActivity with intents shaped like the app's route and drives it through its views. The
 * tests type into the send box and click send, long press a row for its menu, recreate the screen,
 * and have the server report a group gone. Results are read from the IM client's conversations and
 * the screen's list. Each test signs in first and makes users or groups on the server. The app
 * answers on its own threads, so ImApp.waitFor is used wherever a view or value is filled in
 * later.
 */
package com.welretra.radella.im.chat.chatui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sytavik.welretra.protocol.model.Qun.QunCreation;
import com.welretra.radella.AppTests;
import com.welretra.radella.ui.post.FeedTestSupport;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chatroom.ChatRoomNavigator;
import com.welretra.radella.im.conversation.ConversationListActivity;
import com.welretra.radella.im.message.RecallMessageHelper;

import core.infra.app.AppComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/** ChatActivity: a typed message is sent and listed, recalled; a group chat shows its group and sends to it, and closes when the group is gone. */
@RunWith(ImAppRunner.class)
public class ChatActivityTest {

    private static long newUser() {
        // Locks the shared server store while adding a user, since the app's request threads read
        // it at the same time.
        synchronized (ImAppRunner.SERVER.store) {
            return ImAppRunner.SERVER.store.newUser(1).id;
        }
    }

    /** The intent that ChatActivity.start builds through its route. */
    static Intent chatIntent(long conversationId, EMConversation.EMConversationType type) {
        // chatRoomTypeKey set to false marks an ordinary chat. conversationId is the other user's
        // or the group's id, and chatType carries the conversation type as its enum ordinal.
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
        // The input box is awaited because the chat fragment may attach after setup returns.
        ImApp.waitFor(() -> chat.findViewById(R.id.et_sendmessage) != null);

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("hello there");
        chat.findViewById(R.id.btn_send).performClick();

        // With no type given, the conversation is looked up as a one-to-one chat keyed by the
        // other user's id.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(String.valueOf(other));
        EMMessage last = conversation.getLastMessage();
        assertEquals("hello there", ((EMTextMessageBody) last.getBody()).getMessage());
        // SUCCESS shows the send completed, not just that the message was stored locally.
        assertEquals(EMMessage.Status.SUCCESS, last.status());
        RecyclerView rows = ImApp.find(chat.findViewById(R.id.row_list), RecyclerView.class);
        // The adapter may be attached and filled after the click, so both its presence and its
        // single item are awaited.
        ImApp.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // the message shows above the input bar
        ImApp.waitFor(() -> rows.getChildCount() == 1);
        AppTests.assertOnScreen(FeedTestSupport.withText(rows, TextView.class, "hello there"));
        AppTests.assertOnScreen(chat.findViewById(R.id.et_sendmessage));

        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        RecyclerView conversations = ImApp.find(list.findViewById(R.id.list), RecyclerView.class);
        ImApp.waitFor(() -> conversations.getAdapter() != null && conversations.getAdapter().getItemCount() > 0);
        // Exactly one conversation is listed, the one the send just made.
        assertEquals(1, conversations.getAdapter().getItemCount());
        ImApp.waitFor(() -> conversations.getChildCount() == 1);
        AppTests.assertOnScreen(conversations.getChildAt(0).findViewById(R.id.name));
    }

    @Test
    public void aRotatedChatKeepsOneChatFragment() {
        ImApp.signIn();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                chatIntent(newUser(), EMConversation.EMConversationType.Chat)).setup();
        // recreate destroys and rebuilds the activity from its saved state, as a rotation does.
        // The fragment restored from that state must not end up next to a second IMChatFragment.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof IMChatFragment).count());
        AppTests.assertOnScreen(controller.get().findViewById(R.id.et_sendmessage));
        controller.pause().stop().destroy();
    }

    @Test
    public void aMessageToSomeoneWhoBlocksTheUserStaysAFailedTip() {
        long me = ImApp.signIn();
        long other = newUser();
        synchronized (ImAppRunner.SERVER.store) {
            // The other user blocks the signed-in one, so the server refuses messages from the
            // signed-in user to them.
            ImAppRunner.SERVER.store.users.get(other).blocked.add(me);
        }
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                chatIntent(other, EMConversation.EMConversationType.Chat)).setup().get();
        IMChatFragment fragment = (IMChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.container);
        // Sending waits until the other side's permission has loaded with a positive code, so the
        // click happens only after the block is known.
        ImApp.waitFor(() -> fragment.getPermissionViewModel().getOtherSideUserPermission().getValue() != null
                && fragment.getPermissionViewModel().getOtherSideUserPermission().getValue().permissioncode > 0);

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("hi");
        chat.findViewById(R.id.btn_send).performClick();

        EMMessage last = EMClient.getInstance().chatManager().getConversation(String.valueOf(other)).getLastMessage();
        // The message stays in the conversation as a failed one, its text replaced by the
        // permission tip string.
        assertEquals(EMMessage.Status.FAIL, last.status());
        assertEquals(chat.getString(R.string.im_chat_permission_tips), ((EMTextMessageBody) last.getBody()).getMessage());
    }

    @Test
    public void aSentMessageIsRecalledForBothSides() {
        long me = ImApp.signIn();
        long other = newUser();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                chatIntent(other, EMConversation.EMConversationType.Chat)).setup().get();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("oops");
        chat.findViewById(R.id.btn_send).performClick();
        RecyclerView rows = ImApp.find(chat.findViewById(R.id.row_list), RecyclerView.class);
        ImApp.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // Lays the list out at 1080 by 1920 so its row exists as a sized child view before the
        // long press.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);

        // long press on the row, then "revoke" in its menu
        rows.getChildAt(0).findViewById(R.id.container_layout).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(R.id.revoke).isVisible());
        // The shadow exposes the menu's click listener, so the revoke item is clicked directly
        // rather than through a displayed menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.revoke));

        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(String.valueOf(other));
        // The recall leaves one message, a tip in place of the sent text.
        assertEquals(1, conversation.getAllMsgCount());
        assertTrue(RecallMessageHelper.isTipsMessage(conversation.getLastMessage()));

        // the other side gets the message and its recall when it logs in: only the recall stays
        EMClient.getInstance().logout(false);
        // The same IM client switches to the other user, so the conversation keyed by the sender's
        // id shows what the recipient receives.
        EMClient.getInstance().login(String.valueOf(other), "secret", null);
        ImApp.waitFor(() -> {
            EMConversation received = EMClient.getInstance().chatManager().getConversation(String.valueOf(me));
            return received != null && received.getAllMsgCount() == 1
                    && RecallMessageHelper.isTipsMessage(received.getLastMessage());
        });
    }

    @Test
    public void aGroupChatShowsTheGroupAndSendsToIt() {
        ImApp.signIn();
        QunCreation creation = QunCreation.defaultNormalQun();
        creation.groupname = "hikers";
        long groupId = ((AppComponent) RuntimeEnvironment.getApplication()).apiService()
                .createGroup(creation).blockingFirst().getData().qunid;

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                chatIntent(groupId, EMConversation.EMConversationType.GroupChat)).setup().get();
        // The title is awaited because the group's details reach the screen only after loading
        // from the server.
        ImApp.waitFor(() -> "hikers".equals(String.valueOf(chat.getSupportActionBar().getTitle())));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.group_detail).getVisibility());

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("trail at nine");
        chat.findViewById(R.id.btn_send).performClick();
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(String.valueOf(groupId), EMConversation.EMConversationType.GroupChat);
        assertEquals(EMMessage.ChatType.GroupChat, conversation.getLastMessage().getChatType());
        assertEquals("trail at nine", ((EMTextMessageBody) conversation.getLastMessage().getBody()).getMessage());
    }

    @Test
    public void aDestroyedGroupClosesItsChatAfterAPause() {
        ImApp.signIn();
        QunCreation creation = QunCreation.defaultNormalQun();
        creation.groupname = "climbers";
        long groupId = ((AppComponent) RuntimeEnvironment.getApplication()).apiService()
                .createGroup(creation).blockingFirst().getData().qunid;
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                chatIntent(groupId, EMConversation.EMConversationType.GroupChat)).setup();
        ImApp.waitFor(() -> "climbers".equals(String.valueOf(controller.get().getSupportActionBar().getTitle())));
        controller.pause().resume();

        // The group is reported gone with the last argument true, and the activity must start
        // finishing within this call, with no looper idled.
        EMClient.getInstance().groupManager().groupGone(String.valueOf(groupId), "climbers", true);
        assertTrue(controller.get().isFinishing());
    }
}
