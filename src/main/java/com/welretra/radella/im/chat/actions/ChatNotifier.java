/*
 * Helpers the chat screen uses around incoming messages and its input view. They decide whether
 * the conversation is a chat room and cache that answer, match messages to a conversation id, mark
 * a chat as read, and vibrate for a message unless the message filter or the group's state says
 * not to. They also slide the input view horizontally, mirrored for Arabic, and show a
 * confirmation dialog that reports only a confirm.
 */
package com.welretra.radella.im.chat.actions;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.Fragment;

import app.locale.ArabicCheck;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.chatroom.ChatRoomManager;
import com.welretra.radella.im.chatroom.ChatRoomNavigator;
import com.welretra.radella.im.easeui.EaseUiManager;
import com.welretra.radella.im.message.ImMessageHelper;

/**
 * 聊天 fragment 的消息通知
 */
public class ChatNotifier {
    /**
     * Once set, this stays true and isChatRoom returns it without checking again for the life of
     * this notifier.
     */
    private boolean chatRoom;
    /**
     * Fetched from the first context passed to vibrateIfNeeded and then reused for every later
     * call.
     */
    private Vibrator vibrator;
    private long conversationId;

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * Whether this is a chat room conversation, as the extras flag or the message marks it.
     * The result is cached in chatRoom.
     */
    public boolean isChatRoom(Bundle extras, long conversationId, EMMessage message) {
        if (this.chatRoom) {
            return true;
        }

        if (ChatRoomNavigator.getInstance().ensureChatRoomFlag(extras, conversationId) || ChatRoomManager.getInstance().isChatRoomMessage(message)) {
            this.chatRoom = true;
        } else {
            this.chatRoom = false;
        }

        return chatRoom;
    }

    /**
     * A right-to-left layout slides the view in from the left edge; otherwise it enters from the
     * right, moving its own measured width in 500 ms, and a view not yet measured has width 0 and
     * does not move.
     */
    public void slideIn(View input) {
        int width = input.getMeasuredWidth();
        TranslateAnimation animation;
        if (ArabicCheck.isArabic(input.getContext())) {
            animation = new TranslateAnimation(-width, 0, 0, 0);
        } else {
            animation = new TranslateAnimation(width, 0, 0, 0);
        }
        animation.setDuration(500);
        input.startAnimation(animation);
    }

    /**
     * Any exception from the chat helper is printed and swallowed, so a failed mark-read does not
     * disturb the screen.
     */
    public void markRead(long chatId) {
        try {
            EaseUiManager.getInstance().getChatHelper().markRead(chatId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isMessageForConversation(EMMessage message, long id) {
        String cid = ImHelper.getConversationId(message);
        String cidString = String.valueOf(id);

        // A message matches if the id from ImHelper, the recipient or the SDK's conversation id
        // equals the decimal string of the id, so 42 matches "42" in any of the three.
        return cid.equals(cidString) ||
                message.getTo().equals(cidString) ||
                message.conversationId().equals(cidString);
    }

    public void vibrateIfNeeded(Context context, EMConversation conversation, EMMessage message) {
        if (!EaseUiManager.getInstance().getMessageFilter().shouldNotify(message)) {
            return;
        }

        if (isGroupMuted(conversation, message)) {
            return;
        }

        // In Vibrator's on-off pattern this waits 0 ms, vibrates 180 ms, pauses 80 ms and vibrates
        // 120 ms; the repeat index -1 plays it once.
        long[] pattern = new long[]{0, 180, 80, 120};
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        vibrator.vibrate(pattern, -1);
    }

    public static void showTipDialog(String string, Fragment fragment, ConfirmCallback callback) {
        ConfirmDialog dialog = ConfirmDialog.newInstance(string);
        // The fragment is the lifecycle owner of the observer, and a cancel or false result
        // returns without calling the callback, which may be null.
        dialog.getResultLiveData().observe(fragment, take -> {
            if (!take) {
                return;
            }

            if (callback != null) {
                callback.onDone();
            }
        });

        dialog.show(fragment.getParentFragmentManager(), ConfirmDialog.class.getSimpleName());
    }

    /**
     * Moves the view from its place by its measured width toward the right, or toward the left in
     * Arabic, over 500 ms; the animation does not hide the view afterwards.
     */
    public void slideOut(View input) {
        int width = input.getMeasuredWidth();
        TranslateAnimation animation;
        if (ArabicCheck.isArabic(input.getContext())) {
            animation = new TranslateAnimation(0, -width, 0, 0);
        } else {
            animation = new TranslateAnimation(0, width, 0, 0);
        }
        animation.setDuration(500);
        input.startAnimation(animation);
    }

    /**
     * Only group conversations can suppress the vibration; one-to-one chats and other types return
     * false here.
     */
    private boolean isGroupMuted(EMConversation conversation, EMMessage message) {
        if (conversation.getType() != EMConversation.EMConversationType.GroupChat) {
            return false;
        }

        long id = Long.valueOf(conversation.conversationId());
        // For chat-room messages the returned value is exactly ChatRoomManager's shouldNotify for
        // the numeric conversation id, and other group messages use the do-not-disturb setting
        // from ImHelper.
        if (ImMessageHelper.isChatRoomMessage(message)) {//聊天室消息根据 ChatRoomManager 状态判断是否需要通知
            return ChatRoomManager.getInstance().shouldNotify(id);
        }

        return ImHelper.isNotDisturbGroup(id);
    }

    /**
     * 确认对话框的回调
     */
    public interface ConfirmCallback {

        void onDone();
    }

}
