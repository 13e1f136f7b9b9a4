/*
 * Singleton that decides which chat screen to open for chat rooms and whether a conversation
 * counts as one. It reads ChatRoomManager's live cache. With several rooms (or a flagged item) it
 * opens the conversation list grouped under the chat-room title. Otherwise it resolves one room id
 * and opens ChatActivity with the ChatRoom conversation type. It also chooses the tip text shown
 * when deleting a conversation.
 */
package com.welretra.radella.im.chatroom;

import android.content.Context;
import android.os.Bundle;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.protocol.model.ChatRoom;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.chat.chatui.ChatActivity;
import com.welretra.radella.im.conversation.ConversationListActivity;
import com.welretra.radella.im.conversation.k.ConversationItem;

import java.util.Enumeration;
import java.util.Hashtable;

public class ChatRoomNavigator {

    /**
     * Bundle key read and written by ensureChatRoomFlag.
     */
    public static String chatRoomTypeKey = "chatroom_type";

    private static ChatRoomNavigator instance = null;

    private String showChatRoomTag = "ShowChatRoomConversation";

    private ChatRoomNavigator() {
    }

    public static ChatRoomNavigator getInstance() {
        if (instance == null) {
            instance = new ChatRoomNavigator();
        }
        return instance;
    }

    /**
     * An empty cache delegates with a null item, which always returns false. A single room opens
     * only when its id is positive.
     */
    public boolean tryOpenChatRoom(LoginGuardActivity ctx) {
        Hashtable<Long, ChatRoom> rooms = ChatRoomManager.getInstance().getRoomCache();
        if(rooms == null || rooms.isEmpty()) {
            return tryOpenChatRoomFor(ctx, null);
        }
        if(rooms.size() > 1) {
            ConversationListActivity.launchWithGroup(ctx, ctx.getString(ImResources.StringResources.chat_room), 1);
            return true;
        }
        // Safe to call nextElement, because the table holds exactly one entry here.
        long id = rooms.elements().nextElement().roomid;
        if(id > 0) {
            openChatRoomChat(ctx, id);
            return true;
        }
        return false;
    }

    public boolean hasRooms() {
        ChatRoomManager roomMgr = ChatRoomManager.getInstance();
        if(roomMgr.getRoomCount() > 0) {
            return true;
        }
        return false;
    }

    /**
     * A null item returns false. With cached rooms, a flagged item opens the list when it has more
     * than one member or more than one room is cached. Otherwise one id is resolved and opened.
     * With an empty cache, only a numeric, positive conversation id can open a chat.
     */
    public boolean tryOpenChatRoomFor(LoginGuardActivity ctx, ConversationItem item) {
        EMConversation conv = null;
        if(item == null) {
            return false;
        }
        conv = item.getConversation();

        ChatRoomManager roomMgr = ChatRoomManager.getInstance();
        Hashtable<Long, ChatRoom> rooms = roomMgr.getRoomCache();

        if(rooms != null && !rooms.isEmpty()) {
            // For example, a flagged item with one member and two cached rooms opens the list. An
            // unflagged item with two cached rooms opens a single chat.
            if((item.getMemberCount() > 1 || rooms.size() > 1) && item.isFlagged()) {
                ConversationListActivity.launchWithGroup(ctx, ctx.getString(ImResources.StringResources.chat_room), 1);
                return true;
            }

            // pick the room from the conversation, then from the item, then the first cached room
            long id = 0;
            if(conv != null) {
                try {
                    // A non-numeric id is caught and leaves id at 0, so the next fallback runs.
                    id = Long.valueOf(conv.conversationId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(id == 0) {
                ChatRoom room = (ChatRoom) item.getExtra();
                if(room != null) {
                    id = room.roomid;
                }
            }
            if(id == 0) {
                Enumeration<ChatRoom> enu = rooms.elements();
                // The cache is non-empty here, so nextElement does not throw. Which room comes
                // first follows Hashtable's internal order, not insertion order.
                id = enu.nextElement().roomid;
            }

            // A resolved id of 0 or less opens nothing and returns false.
            if(id > 0) {
                openChatRoomChat(ctx, id);
                return true;
            }
        } else if(conv != null) {
            if(conv != null) {
                try {
                    long id = Long.valueOf(conv.conversationId());
                    if(id > 0) {
                        openChatRoomChat(ctx, id);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Checks from cheapest to costliest: the bundle flag, then cache membership, then the marker
     * on the conversation's last message. Only a hit on the last check writes the flag back, so
     * later calls with the same bundle stop at the first check. For example, room 5 not cached but
     * with a marked last message gives true, and the bundle gains chatroom_type=true. A null
     * bundle still gets an answer.
     */
    public boolean ensureChatRoomFlag(Bundle bundle, long conversationId) {
        boolean isChatRoom = false;
        if(bundle != null) {
            isChatRoom = bundle.getBoolean(chatRoomTypeKey, false);
        }
        if(!isChatRoom) {
            isChatRoom = ChatRoomManager.getInstance().containsRoom(conversationId);
        }
        if(!isChatRoom) {
            EMConversation conv = EMClient.getInstance().chatManager().getConversation(String.valueOf(conversationId));
            if(conv != null) {
                isChatRoom = ChatRoomManager.getInstance().isChatRoomConversation(conv);
            }

            if(isChatRoom && bundle != null) {
                bundle.putBoolean(chatRoomTypeKey, true);
            }
        }

        return isChatRoom;
    }

    public void openChatRoomChat(Context context, long conversationId) {
        // The context is not passed on. ChatActivity.start receives only the id and the
        // conversation type.
        ChatActivity.start(conversationId, EMConversation.EMConversationType.ChatRoom);
    }

    /**
     * With no cached rooms the general delete tip is returned, otherwise the tip saying the chat
     * room cannot be deleted.
     */
    public String getDeleteTips(Context ctx) {
        String tips = "";
        if(hasNoRooms()) {
            tips = ctx.getString(ImResources.StringResources.im_conversation_custom_item_delete_tips);
        } else {
            tips = ctx.getString(ImResources.StringResources.im_chatroom_canot_delete_tips);
        }

        return tips;
    }

    public boolean hasNoRooms() {
        return ChatRoomManager.getInstance().getRoomCount() <= 0;
    }

}
