/*
 * Forwards only two of the SDK's message callbacks: received messages go on as one whole batch,
 * and command messages go on one at a time. Read, delivered, recalled and changed notices are
 * accepted and dropped.
 */
package com.welretra.radella.im.listener;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.message.MessageHandler;

import java.util.List;

/** The app-wide message listener (IMManager registers it): new messages and commands go to MessageHandler. */
public class ImMessageListener implements EMMessageListener {
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        MessageHandler.processMessages(messages);
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        // Because of this loop, handleCmdMessage gets one message per call, in list order.
        for (EMMessage message : messages) {
            MessageHandler.handleCmdMessage(message);
        }
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
    }
}
