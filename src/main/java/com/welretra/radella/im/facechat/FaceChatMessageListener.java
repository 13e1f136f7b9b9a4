/*
 * Receives command messages from the Hyphenate chat SDK and turns each face chat command into
 * calls on FaceChatManager and on the abstract callbacks that subclasses implement. Each message
 * is parsed into FaceChatActions; invalid ones are dropped, and while a session exists, commands
 * for another session get a busy reply instead. The act type picks which timer is cancelled or
 * reset, and the subtype picks accepted, ringing or ended. Ordinary chat, read, delivery, change
 * and recall events are ignored.
 */
package com.welretra.radella.im.facechat;

import android.util.Log;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;

import java.util.Iterator;
import java.util.List;

public abstract class FaceChatMessageListener implements EMMessageListener {


    /**
     * Exceptions are caught per message, so one bad command does not stop the rest of a batch.
     */
    private void dispatchCmdMessage(EMMessage message) {
        try {
            Log.i("im face chat flow", "disposeCMDMessageAsFaceChat1");
            FaceChatActions action = new FaceChatActions(message);
            if (!action.valid) {
                return;
            }
            Log.i("im face chat flow", "status: acttype=" + action.actType + "; subtype=" + action.subType);
            // The busy check runs before the switch, so a command for a different session only
            // gets a busy reply and triggers no timer or callback.
            if (FaceChatManager.getInstance().isInSession() && !FaceChatManager.getInstance().isSessionMatch(action)) {
                FaceChatManager.getInstance().sendBusyAck(action.userId, action.channelId);
                Log.i("im face chat flow", "session exist and no match");
                return;
            }
            Log.i("im face chat flow", "session no exist or match");
            // Act types 2 and 4 cancel the request or ack timer and then go through handleSubtype;
            // 3 resets the timers and passes the raw subtype on; 1 and any other value do nothing.
            switch (action.actType) {
                case 1:
                    break;
                case 2:
                    FaceChatManager.getInstance().cancelRequestTimer();
                    handleSubtype(action);
                    break;
                case 3:
                    FaceChatManager.getInstance().resetTimers();
                    onStatusChanged(action.subType);
                    break;
                case 4:
                    FaceChatManager.getInstance().cancelAckTimer();
                    handleSubtype(action);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {



    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        if (messages.size() > 1) {
            Log.i("im face chat flow", "onCmdMessageReceived in chatlistener" + messages.size());
        }
        Iterator<EMMessage> iterator = messages.iterator();
        while (iterator.hasNext()) {
            dispatchCmdMessage(iterator.next());
        }
    }

    /**
     * Subtype 2 means accepted and subtype 3 that the peer is ringing. For subtype 3 with actType 2,
     * onSessionAccepted runs before onCallRinging. Any other subtype ends the call.
     */
    private void handleSubtype(FaceChatActions action) {
        switch (action.subType) {
            case 2:
                onCallAccepted();
                break;
            case 3:
                if (action.actType == 2) {
                   FaceChatManager.getInstance().onSessionAccepted(action);
                }
                onCallRinging();
                break;
            default:
                onCallEnded();
                break;
        }
    }

    @Override
    public void onMessageRead(List<EMMessage> list) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {

    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> list) {

    }

    protected abstract void onStatusChanged(int subtype);

    protected abstract void onCallEnded();

    protected abstract void onCallRinging();

    protected abstract void onCallAccepted();

}
