package com.welretra.radella.im.message;

import com.hyphenate.chat.EMMessage;

/** Hands a command message without an act type to its handler: revokes go to RevokeMessageHandler. */
final class CmdMessageDispatcher {
    private CmdMessageDispatcher() {
    }

    static void dispatchCmdMessage(EMMessage message) {
        if (RecallMessageHelper.isRevokeMessage(message)) {
            RevokeMessageHandler.revokeMessage(message);
        }
    }
}
