/*
 * Abstract EMClient listener that reacts only to CMD messages for call signalling and turns them
 * into callbacks for a subclass. Each message is parsed on its own and invalid ones are dropped. A
 * message that does not match an active FaceChatManager session gets a busy reply. Requests go
 * back to the manager, and acks stop its request loop and map to a callback by subtype. Any
 * hang-up resets both re-send loops and calls onCallEnded whatever its subtype.
 */
package com.welretra.radella.im.facechat;

import android.util.Log;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;

import java.util.List;

public abstract class FaceChatMessageListener2 implements EMMessageListener {

    /**
     * Set when an acttype 2, subtype 3 ack arrives, and never reset in this class.
     */
    private boolean ended;

    @Override
    public void onMessageReceived(List<EMMessage> list) {

    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {
        if (list != null && !list.isEmpty()) {
            if (list.size() > 1) {
                Log.i("im face chat flow","onCmdMessageReceived in chatlistener" + list.size());
            }

            for (EMMessage msg : list) {
                disposeCmdMessage(msg);
            }

        }
    }

    /**
     * Each message has its own try block, so one that throws does not stop the rest of the batch.
     */
    private void disposeCmdMessage(EMMessage msg) {
        try {
            Log.i("im face chat flow","disposeCMDMessageAsFaceChat1");
            FaceChatActions actions = new FaceChatActions(msg);
            if (!actions.valid) {
                return;
            }

            Log.i("im face chat flow","status: acttype=" + actions.actType + "; subtype=" + actions.subType);
            if (FaceChatManager.getInstance().isInSession() && !FaceChatManager.getInstance().isSessionMatch(actions)) {
                FaceChatManager.getInstance().sendBusyAck(actions.userId, actions.channelId);
                Log.i("im face chat flow", "session exist and no match");
                return;
            }

            Log.i("im face chat flow","session no exist or match");
            switch (actions.actType) {
                case FaceChatManager.ACTION_REQUEST:
                    FaceChatManager.getInstance().onIncomingCmdFromMatch(msg);
                    break;
                case FaceChatManager.ACTION_ACK:
                    FaceChatManager.getInstance().cancelRequestTimer();
                    dispatchSubtype(actions.subType);
                    break;
                case FaceChatManager.ACTION_HANGUP:
                    FaceChatManager.getInstance().resetTimers();
                    onHangupSubtype(actions.subType);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subtype 2 comes from sendAckCallStart and 3 from the acks of scheduleAck. Any other value,
     * including busy's 1, falls to onCallRequest.
     */
    private void dispatchSubtype(int subtype) {
        switch (subtype) {
            case 2: {
                onCallAcknowledged();
                break;
            }
            case 3: {
                ended = true;
                onCallAccepted();
                break;
            }
            default: {
                onCallRequest();
                break;
            }
        }
    }

    private void onHangupSubtype(int subtype) {
                onCallEnded();

    }

    protected abstract void onCallEnded();

    protected abstract void onCallAccepted();

    protected abstract void onCallAcknowledged();

    protected abstract void onCallRequest();

    @Override
    public void onMessageRead(List<EMMessage> list) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {

    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object change) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {

    }

    public boolean isEnded() {
        return ended;
    }
}
