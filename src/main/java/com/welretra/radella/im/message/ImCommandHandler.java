package com.welretra.radella.im.message;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.facechat.FaceChatManager;

/** Command messages with an act type are face chat signals: they go to FaceChatManager. */
final class ImCommandHandler {
    private ImCommandHandler() {
    }

    static void handleImCommand(EMMessage message) {
        FaceChatManager.getInstance().onIncomingCmd(message);
    }
}
