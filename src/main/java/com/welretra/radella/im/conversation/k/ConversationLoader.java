/*
 * Builds conversation lists from the chat SDK's conversations, and every list starts from one
 * newest-first snapshot. isChatRoom and isStranger sort each conversation into a group. The
 * Flowables either emit that snapshot as it is, fold it, or keep only one group. Each Flowable
 * emits exactly one list and then completes. Plain conversations and ConversationItem share the
 * EMBase type, so folded and unfolded rows fit in one list.
 */
package com.welretra.radella.im.conversation.k;

import com.hyphenate.chat.EMBase;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.adapter.EMAConversation;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.chatroom.ChatRoomManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The conversation lists, newest first: all conversations (chat rooms and strangers each folded
 * into one ConversationItem), the chat rooms alone, and the strangers alone.
 */
public final class ConversationLoader {
    private ConversationLoader() {
    }

    /** The signed-in user's conversations that hold messages, newest first. */
    static List<EMConversation> sortedConversations() {
        List<EMConversation> list = new ArrayList<>();
        // With no signed-in user, the list is empty, so every Flowable below emits an empty list.
        if (EMClient.getInstance().getCurrentUser() == null) {
            return list;
        }
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Dropping conversations with no last message also keeps the comparator below from
            // reading a null message.
            if (conversation.getLastMessage() != null) {
                list.add(conversation);
            }
        }
        // The comparator takes b before a, so the order is descending: times 100 and 200 give the
        // 200 one first. The sort is stable, so equal times keep the map's iteration order.
        Collections.sort(list, (a, b) -> Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime()));
        return list;
    }

    static boolean isChatRoom(EMConversation conversation) {
        return conversation.getType() == EMConversation.EMConversationType.ChatRoom
                || ChatRoomManager.getInstance().isChatRoomConversation(conversation);
    }

    /** A one-to-one chat with someone who is not a contact, nor the official account. */
    static boolean isStranger(EMConversation conversation) {
        if (conversation.getType() != EMConversation.EMConversationType.Chat) {
            return false;
        }
        try {
            // Only numeric conversation ids can count as strangers. Any other id falls to the
            // catch and is not a stranger.
            long id = Long.parseLong(conversation.conversationId());
            ContactsManager contacts = ContactsManager.getInstance();
            return !contacts.isMyContact(id) && id != contacts.getOfficialUid();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static Flowable<List<EMBase<EMAConversation>>> loadConversations() {
        // The body runs again for each subscriber, so every subscription reads a fresh snapshot.
        return Flowable.create(emitter -> {
            emitter.onNext(new ArrayList<EMBase<EMAConversation>>(sortedConversations()));
            emitter.onComplete();
        }, BackpressureStrategy.LATEST);
    }

    public static Flowable<List<EMBase<EMAConversation>>> observeAllConversations() {
        return Flowable.create(emitter -> {
            emitter.onNext(foldConversations(sortedConversations()));
            emitter.onComplete();
        }, BackpressureStrategy.LATEST);
    }

    public static Flowable<List<EMBase<EMAConversation>>> observeGroupConversations() {
        return Flowable.create(emitter -> {
            List<EMBase<EMAConversation>> rooms = new ArrayList<>();
            for (EMConversation conversation : sortedConversations()) {
                if (isChatRoom(conversation)) {
                    rooms.add(conversation);
                }
            }
            emitter.onNext(rooms);
            emitter.onComplete();
        }, BackpressureStrategy.LATEST);
    }

    public static Flowable<List<EMBase<EMAConversation>>> observePrivateConversations() {
        return Flowable.create(emitter -> {
            List<EMBase<EMAConversation>> strangers = new ArrayList<>();
            for (EMConversation conversation : sortedConversations()) {
                if (isStranger(conversation)) {
                    strangers.add(conversation);
                }
            }
            emitter.onNext(strangers);
            emitter.onComplete();
        }, BackpressureStrategy.LATEST);
    }

    /** Puts one item for the chat rooms and one for the strangers where the first of each stood. */
    static List<EMBase<EMAConversation>> foldConversations(List<EMConversation> conversations) {
        // The else-if gives chat rooms precedence. A one-to-one conversation that the room manager
        // claims goes to rooms and is never counted as a stranger.
        List<EMConversation> rooms = new ArrayList<>();
        List<EMConversation> strangers = new ArrayList<>();
        for (EMConversation conversation : conversations) {
            if (isChatRoom(conversation)) {
                rooms.add(conversation);
            } else if (isStranger(conversation)) {
                strangers.add(conversation);
            }
        }
        List<EMBase<EMAConversation>> result = new ArrayList<>();
        // Given sorted [A room, B contact, C stranger, D room, E stranger], this pass yields
        // [rooms item for A with count 2, B, strangers item for C with count 2]. Each group item
        // takes the position of its newest member.
        for (EMConversation conversation : conversations) {
            if (!rooms.isEmpty() && conversation == rooms.get(0)) {
                // The item's extra is the room whose id comes from the newest room conversation. A
                // non-numeric id asks for room 0.
                Object room = ChatRoomManager.getInstance().getRoom(roomId(conversation));
                result.add(new ConversationItem(ConversationItem.TYPE_CHAT_ROOMS, conversation, rooms.size(), room));
            } else if (!strangers.isEmpty() && conversation == strangers.get(0)) {
                result.add(new ConversationItem(ConversationItem.TYPE_STRANGERS, conversation, strangers.size(), null));
            } else if (!rooms.contains(conversation) && !strangers.contains(conversation)) {
                result.add(conversation);
            }
        }
        return result;
    }

    /**
     * Any id that cannot be parsed as a long maps to 0.
     */
    private static long roomId(EMConversation conversation) {
        try {
            return Long.parseLong(conversation.conversationId());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
