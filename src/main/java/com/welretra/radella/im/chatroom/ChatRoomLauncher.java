/*
 * Static entry points that decide, from the rooms cached in ChatRoomManager, whether to open a
 * chat room chat, show the grouped room list or offer to create a room. Navigation is handed to
 * ChatRoomNavigator. The create path ends in showCreateRoomDialog, whose confirmation shows
 * progress and calls ChatRoomCreateViewModel.createChatRoom.
 */
package com.welretra.radella.im.chatroom;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.hyphenate.chat.EMConversation;
import com.sytavik.welretra.lib.ui.BaseActivity;
import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.protocol.model.ChatRoom;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.conversation.ConversationListActivity;
import com.welretra.radella.im.conversation.k.ConversationItem;

import java.util.Collection;

public class ChatRoomLauncher {

    /**
     * With cached rooms, it defers to tryOpenChatRoomFor and offers creation only when that opens
     * nothing. With an empty cache, it opens the conversation's id, or the room stored as the
     * item's extra when there is no conversation.
     */
    public static void openFromConversation(LoginGuardActivity ctx, ChatRoomCreateViewModel viewModel, ConversationItem item) {

        EMConversation conv = item.getConversation();

        ChatRoomManager roomMgr = ChatRoomManager.getInstance();
        if(roomMgr.getRoomCount() > 0) {
            ChatRoomNavigator nav = ChatRoomNavigator.getInstance();
            if(!nav.tryOpenChatRoomFor(ctx, item)) {
                showCreateRoomDialog(ctx, viewModel);
            }
        } else {
            if(conv == null) {
                // The extra is cast straight to ChatRoom, so any other non-null type throws
                // ClassCastException.
                ChatRoom room = (ChatRoom) item.getExtra();
                if(room != null) {
                    ChatRoomNavigator.getInstance().openChatRoomChat(ctx, room.roomid);
                } else {
                    showCreateRoomDialog(ctx, viewModel);
                }
                return;
            }

            // Unlike the navigator, this parse is not wrapped in a try, so a non-numeric
            // conversation id throws NumberFormatException to the caller.
            long conversationId = Long.valueOf(conv.conversationId());
            ChatRoomNavigator.getInstance().openChatRoomChat(ctx, conversationId);
        }
    }

    public static void showCreateRoomDialog(BaseActivity ctx, ChatRoomCreateViewModel viewModel) {
        FragmentManager fm = ctx.getSupportFragmentManager();
        // Once the activity state is saved, no dialog is shown and nothing else happens.
        if(fm != null && fm.isStateSaved()) {
            return;
        }

        ConfirmDialog dialog = ConfirmDialog.newInstance(ctx.getString(ImResources.StringResources.im_create_chatroom_tips));
        dialog.getResultLiveData().observe(ctx, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean result) {
                // A null or false result from the dialog is ignored. Only an explicit confirmation
                // shows progress and starts the create request.
                if(result != null && result.booleanValue()) {
                    ctx.showProgress();
                    viewModel.createChatRoom();
                }
            }
        });
        dialog.showUnlessStateSaved(fm, ConfirmDialog.class.getSimpleName());
    }

    /**
     * Zero rooms opens the create dialog, one room opens its chat directly, and two or more open
     * the conversation list grouped under the chat-room title with group 1.
     */
    public static void openFromRoomList(BaseActivity ctx, ChatRoomCreateViewModel viewModel) {
        Collection<ChatRoom> rooms = ChatRoomManager.getInstance().getRooms();

        if(rooms == null || rooms.isEmpty()) {
            showCreateRoomDialog(ctx, viewModel);
        } else if(rooms.size() == 1) {
            ChatRoom room = rooms.iterator().next();
            if(room != null) {
                ChatRoomNavigator.getInstance().openChatRoomChat(ctx, room.roomid);
            } else {
                showCreateRoomDialog(ctx, viewModel);
            }
        } else {
            ConversationListActivity.launchWithGroup(ctx, ctx.getString(ImResources.StringResources.chat_room), 1);
        }

    }
}
