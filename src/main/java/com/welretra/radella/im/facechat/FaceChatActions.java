package com.welretra.radella.im.facechat;

import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

/**
 * One face-chat command: the "FaceTime" command message that FaceChatManager sends (attributes
 * acttype, subtype and channelID, from the peer), or one built locally for a call that starts
 * here. callType is the call's subtype (voice or video).
 */
public class FaceChatActions {
    public boolean valid;
    public long userId;
    public String channelId;
    public int actType;
    public int subType;
    public int callType;

    public FaceChatActions(long userId, String channelId, int actType, int subType, int callType) {
        this.userId = userId;
        this.channelId = channelId;
        this.actType = actType;
        this.subType = subType;
        this.callType = callType;
        this.valid = true;
    }

    public FaceChatActions(EMMessage message) {
        if (message == null || message.getType() != EMMessage.Type.CMD
                || !(message.getBody() instanceof EMCmdMessageBody)
                || !"FaceTime".equals(((EMCmdMessageBody) message.getBody()).action())) {
            return;
        }
        try {
            userId = Long.parseLong(message.getFrom());
        } catch (NumberFormatException e) {
            return;
        }
        actType = message.getIntAttribute("acttype", 0);
        subType = message.getIntAttribute("subtype", 0);
        callType = subType;
        channelId = message.getStringAttribute("channelID", "");
        valid = actType > 0;
    }
}
