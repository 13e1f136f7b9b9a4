package com.welretra.radella.model.message;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.welretra.radella.model.bean.UserInfoBean;

/**
 * Applications to join a private channel: the application goes to the channel's host as a chat
 * message (the reason as its text) that carries the channel and the applicant's avatar and token.
 */
public final class JoinApplyManager {

    private JoinApplyManager() {
    }

    public static void submitJoinApply(String avatarUrl, String channelName, String channelId, String reason,
                                       String token, UserInfoBean host, boolean isChannel) {
        EMMessage message = EMMessage.createTxtSendMessage(reason, host.getId());
        message.setAttribute("joinApply", true);
        message.setAttribute("isChannel", isChannel);
        message.setAttribute("channelId", channelId);
        message.setAttribute("channelName", channelName);
        message.setAttribute("avatar", avatarUrl);
        message.setAttribute("token", token);
        EMClient.getInstance().chatManager().sendMessage(message);
    }
}
