package com.welretra.radella.im.message;

import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.im.IMManager;

/**
 * Recalling (revoking) a message: the command message that asks the other side to remove it, the
 * sender's nickname that the other side's tip shows, and the tip messages left in its place.
 */
public final class RecallMessageHelper {
    /** Action of the command message that revokes a message. */
    static final String ACTION_REVOKE = "REVOKE_FLAG";
    /** Attribute of the revoke command naming the revoked message. */
    static final String ATTR_REVOKED_ID = "msgId";
    static final String ATTR_NICKNAME = "em_sender_nickname";
    static final String ATTR_TIPS = "em_is_tips_message";

    private RecallMessageHelper() {
    }

    /** A command to the message's conversation that revokes it, carrying the sender's nickname. */
    public static EMMessage createRevokeMessage(EMMessage message) {
        EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmd.addBody(new EMCmdMessageBody(ACTION_REVOKE));
        cmd.setChatType(message.getChatType());
        cmd.setTo(message.conversationId());
        cmd.setFrom(EMClient.getInstance().getCurrentUser());
        cmd.setAttribute(ATTR_REVOKED_ID, message.getMsgId());
        setSenderNickname(cmd);
        return cmd;
    }

    public static boolean isRevokeMessage(EMMessage message) {
        return message != null && message.getType() == EMMessage.Type.CMD
                && message.getBody() instanceof EMCmdMessageBody
                && ACTION_REVOKE.equals(((EMCmdMessageBody) message.getBody()).action());
    }

    public static String getRevokedMessageId(EMMessage cmd) {
        return cmd.getStringAttribute(ATTR_REVOKED_ID, null);
    }

    /** Puts the signed-in user's nickname on the message, when there is one. */
    public static void setSenderNickname(EMMessage message) {
        if (IMManager.getInstance().getContext() == null) {
            return;
        }
        RoleResult user = UserSessionManager.getInstance(IMManager.getInstance().getContext()).getCurrentUser();
        if (user != null && user.role != null && !TextUtils.isEmpty(user.role.nickname)) {
            message.setAttribute(ATTR_NICKNAME, user.role.nickname);
        }
    }

    public static String getNickname(EMMessage message) {
        return message.getStringAttribute(ATTR_NICKNAME, null);
    }

    public static void markAsTipsMessage(EMMessage message) {
        message.setAttribute(ATTR_TIPS, true);
    }

    public static boolean isTipsMessage(EMMessage message) {
        return message != null && message.getBooleanAttribute(ATTR_TIPS, false);
    }
}
