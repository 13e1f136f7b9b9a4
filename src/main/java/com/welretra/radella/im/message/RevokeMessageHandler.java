/*
 * Handles message recall in both directions. handleRevoke covers a local recall: it sends a revoke
 * command built from the message, deletes the message, then saves a tip under the same id and
 * time. revokeMessage covers an incoming command: it finds the target, accepts only its sender or
 * the group owner, swaps the message for a tip and refreshes designate state.
 */
package com.welretra.radella.im.message;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.protocol.model.Qun.QunItemInfo;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.designate.DesignateCache;
import com.welretra.radella.im.designate.DesignateMessageUtils;

import io.reactivex.schedulers.Schedulers;

public class RevokeMessageHandler {

    /**
     * 4 × 24 × 60 × 60 × 1000 = 345,600,000 ms, four days.
     */
    private static final long revokeWindowMillis = 4 * 24 * 60 * 60 * 1000L;

    /**
     * The command is built before the message is deleted, and the tip text is null when the
     * current user is neither sender nor group owner.
     */
    public static void handleRevoke(Context context, EMConversation conversation, EMMessage message) {
        resendRevokeCommand(message);
        removeMessage(conversation, message);
        String tips = getSelfRevokeTip(context, message);
        saveRevokeTip(tips, message);
    }

    private static boolean isWithinRevokeWindow(EMMessage message) {
        long messageTime = message.getMsgTime();
        long currentTime = System.currentTimeMillis();
        // A message aged exactly 345,600,000 ms is outside; a timestamp ahead of the clock gives a
        // negative age and counts as inside.
        return revokeWindowMillis > (currentTime - messageTime);
    }

    private static boolean isSenderOwner(EMMessage message) {
        String from = ImHelper.getMessageFrom(message);
        String currentId = String.valueOf(ContactsManager.getInstance().getCurrentUserIdFromSession());
        return from.equals(currentId);
    }

    private static boolean isCurrentUserGroupOwner(EMMessage message) {
        // The id is parsed before the chat type check, so a non-numeric id throws even for single
        // chats; missing group info gives false.
        long qunId = Long.valueOf(message.conversationId());
        if (message.getChatType() != EMMessage.ChatType.Chat) {
            QunItemInfo info = ImHelper.getGroupInfo(qunId);
            return info != null && info.ownerUid == ContactsManager.getInstance().getCurrentUserIdFromSession();
        }
        return false;
    }

    /**
     * Same owner test but against the message's sender; any parse or lookup failure is caught and
     * gives false.
     */
    private static boolean isGroupOwnerSender(EMMessage message) {
        try {

            long qunId = Long.valueOf(message.conversationId());
            if (message.getChatType() != EMMessage.ChatType.Chat) {
                QunItemInfo info = ImHelper.getGroupInfo(qunId);
                if (info != null) {
                    long from = Long.valueOf(ImHelper.getMessageFrom(message));
                    return info.ownerUid == (from);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isGroupOwnerSenderCopy(EMMessage message) {
        try {
            long qunId = Long.valueOf(message.conversationId());
            if (message.getChatType() != EMMessage.ChatType.Chat) {
                QunItemInfo info = ImHelper.getGroupInfo(qunId);
                if (info != null) {
                    long from = Long.valueOf(ImHelper.getMessageFrom(message));
                    return info.ownerUid == (from);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Example: someone else's message from two days ago in a group the user owns passes; the
     * user's own message from five days ago fails the window.
     */
    public static boolean canRevokeMessage(EMMessage message) {
        boolean isSender = isSenderOwner(message);
        boolean isOwner = isCurrentUserGroupOwner(message) || isSender;
        if (!isWithinRevokeWindow(message)) {
            return false;
        }
        return isOwner;
    }

    private static void resendRevokeCommand(EMMessage message) {
        EMMessage revokeMsg = RecallMessageHelper.createRevokeMessage(message);
        EMClient.getInstance().chatManager().sendMessage(revokeMsg);
    }

    public static boolean isRevokeInConversation(String conversationId, EMMessage message) {
        return RecallMessageHelper.isRevokeMessage(message)
                && conversationId.equals(message.conversationId());
    }

    public static void removeMessage(EMConversation conversation, EMMessage message) {
        conversation.getAllMessages().remove(message);
        conversation.removeMessage(message.getMsgId());
    }

    private static void saveRevokeTip(String tip, EMMessage message) {
        // The tip is saved, not sent; copying the revoked message's id and time puts it in that
        // message's place.
        EMMessage tipsMessage = EMMessage.createTxtSendMessage(tip, message.conversationId());
        tipsMessage.setStatus(EMMessage.Status.FAIL);
        tipsMessage.setMsgId(message.getMsgId());
        tipsMessage.setMsgTime(message.getMsgTime());
        RecallMessageHelper.markAsTipsMessage(tipsMessage);
        EMClient.getInstance().chatManager().saveMessage(tipsMessage);
    }

    private static String getSelfRevokeTip(Context context, EMMessage cmd) {
        if (isSenderOwner(cmd)) {
            return context.getString(ImResources.StringResources.im_revoke_tips_send_ower);
        } else if (isCurrentUserGroupOwner(cmd)) {
            return context.getString(ImResources.StringResources.im_revoke_tips_send_qunower);
        } else {
            return null;
        }
    }

    /**
     * In order: a revoked message from the group owner shows the command sender's nickname, or id
     * if empty; else an owner-sent command gets the owner tip; else another user's command shows
     * that user's name; the current user's own command gets null.
     */
    private static String getPeerRevokeTip(Context context, EMMessage cmd, EMMessage revoked) {
        if (isGroupOwnerSender(revoked)) {
            String name = RecallMessageHelper.getNickname(cmd);
            if (TextUtils.isEmpty(name)) {
                name = ImHelper.getMessageFrom(cmd);
            }
            return context.getString(ImResources.StringResources.im_revoke_tips_rec_nonower, name);
        } else if (isGroupOwnerSender(cmd)) {
            return context.getString(ImResources.StringResources.im_revoke_tips_rec_qunower);
        } else if (!isSenderOwner(cmd)) {
            String name = RecallMessageHelper.getNickname(cmd);
            if (TextUtils.isEmpty(name)) {
                name = ImHelper.getMessageFrom(cmd);
            }
            return context.getString(ImResources.StringResources.im_revoke_tips_rec_nonower, name);
        } else {
            return null;
        }
    }

    /**
     * The class-level lock applies incoming revoke commands one at a time.
     */
    public synchronized static void revokeMessage(EMMessage cmdMsg) {
        EMConversation ec = EMClient.getInstance().chatManager().getConversation(cmdMsg.conversationId());
        if (ec == null) {
            return;
        }
        String msgId = RecallMessageHelper.getRevokedMessageId(cmdMsg);
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        EMMessage revokedMessage = ec.getMessage(msgId, false);
        if (revokedMessage == null) {
            return;
        }
        if (!TextUtils.equals(ImHelper.getMessageFrom(cmdMsg), ImHelper.getMessageFrom(revokedMessage))
                && !isGroupOwnerSender(cmdMsg)) {
            return;
        }
        removeMessage(ec, revokedMessage);
        saveRevokeTip(getPeerRevokeTip(IMManager.getInstance().getContext(), cmdMsg, revokedMessage), revokedMessage);
        // For a message designated to the user, the group's designate entry is removed on io
        // before refreshing; an error is swallowed and skips the refresh.
        if (DesignateMessageUtils.isDesignatedToMe(revokedMessage)) {
            DesignateCache.getInstance().removeDesignate(Long.valueOf(revokedMessage.conversationId()))
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe(result -> {
                        DesignateCache.getInstance()
                                .notifyConversationRefresh();
                    }, throwable -> {

                    });
        } else {
            DesignateCache.getInstance()
                    .notifyConversationRefresh();
        }
    }

    /**
     * Only group-chat conversations can match; missing group info gives false.
     */
    public static boolean isGroupOwnerConversation(EMConversation conversation) {
        if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
            long qunId = Long.valueOf(conversation.conversationId());
            QunItemInfo info = ImHelper.getGroupInfo(qunId);
            return info != null && info.ownerUid == ContactsManager.getInstance().getCurrentUserIdFromSession();
        }
        return false;
    }
}
