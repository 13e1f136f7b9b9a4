/*
 * Builds and sends Hyphenate messages for one conversation, whose id and chat type are fixed at
 * construction. Every typed send method creates its message and passes it to sendMessage.
 * sendMessage adds push and nickname data and sets the chat type. It checks the other side's
 * permission in one-to-one chats, registers a status callback, adds chat-room and mention data,
 * sends, and then reports the message as added. The SendCallback listener, set separately,
 * receives success, failure and added events, and supplies the chat-room flag and the permission
 * record. handlePermissionResult reads a server permission reply and either starts a voice or
 * video call, saves a local tip or shows a toast.
 */
package com.welretra.radella.im.chat.actions;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.db.IMOtherSideUserPermissionEntity;
import com.sytavik.welretra.protocol.model.IMFaceChatPermission;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.R;
import com.welretra.radella.im.designate.DesignateHelper;
import com.welretra.radella.im.easeui.utils.EaseMessageUtils;
import com.welretra.radella.im.facechat.VideoCallActivity;
import com.welretra.radella.im.facechat.VoiceCallActivity;
import com.welretra.radella.im.message.ApnsPushHelper;
import com.welretra.radella.im.message.ImMessageHelper;
import com.welretra.radella.im.message.RecallMessageHelper;
import com.welretra.radella.im.utils.FastClickUtils;

public class MessageSender {
    private Context context;
    private String conversationId;
    /**
     * Stays Chat when the conversation type is not one of the three types mapped in the
     * constructor.
     */
    private EMMessage.ChatType chatType = EMMessage.ChatType.Chat;
    private ChatHost presenter;

    /**
     * Success and failure come from the SDK status callback. onMessageAdded is called right after
     * the message is handed to the SDK, whatever the outcome.
     */
    public interface SendCallback {
        void onSendSucceeded(EMMessage message);

        void onSendFailed(EMMessage message, int code, String error);

        void onMessageAdded(EMMessage message);

        /**
         * isChatRoom decides whether outgoing messages get the chat-room mark, and getPermission
         * supplies the record that can block one-to-one sends.
         */
        boolean isChatRoom();

        IMOtherSideUserPermissionEntity getPermission();
    }

    /**
     * May be null; every call through it is guarded, so with no listener messages still send but
     * nothing is notified.
     */
    private SendCallback listener;

    public SendCallback getListener() {
        return listener;
    }

    public void setListener(SendCallback listener) {
        this.listener = listener;
    }

    /**
     * The context and conversation id are captured once here, so the presenter's fragment and
     * conversation must already exist when the sender is built.
     */
    public MessageSender(ChatHost presenter) {
        this.presenter = presenter;
        this.context = presenter.getFragment().getContext();
        EMConversation emConversation = presenter.getMessageAdapter().getConversation();
        conversationId = emConversation.conversationId();

        switch (emConversation.getType()) {
            case Chat:
                chatType = EMMessage.ChatType.Chat;
                break;
            case GroupChat:
                chatType = EMMessage.ChatType.GroupChat;
                break;
            case ChatRoom:
                chatType = EMMessage.ChatType.ChatRoom;
                break;
        }
    }

    private EMMessage createTextMessage(String content) {
        return EMMessage.createTxtSendMessage(content, conversationId);
    }

    /**
     * Shows a notice inside the chat. It builds a text message, marks it as a tip, sets it to FAIL
     * and saves it locally without sending, then reports it as added so it appears in the list.
     */
    private void saveFailedMessage(String content) {
        EMMessage message = createTextMessage(content);
        ImMessageHelper.markAsTipsMessage(message);
        message.setStatus(EMMessage.Status.FAIL);
        EMClient.getInstance().chatManager().saveMessage(message);
        if (listener != null) {
            listener.onMessageAdded(message);
        }

    }

    public void sendText(String content) {

        EMMessage message = createTextMessage(content);
        sendMessage(message);
    }

    public void sendImage(String filePath) {
        EMMessage imageSendMessage = EMMessage.createImageSendMessage(filePath, true, conversationId);
        sendMessage(imageSendMessage);
    }

    public void sendVoice(String filePath, int length) {

        EMMessage message = EMMessage.createVoiceSendMessage(filePath, length, conversationId);
        sendMessage(message);
    }

    public void sendLocation(double latitude, double longitude, String locationAddress) {
        EMMessage message = EMMessage.createLocationSendMessage(latitude, longitude, locationAddress, conversationId);
        sendMessage(message);
    }


    public void sendVideo(String videoPath, String thumbPath, int videoLength) {
        EMMessage videoSendMessage = EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, conversationId);
        sendMessage(videoSendMessage);
    }

    public void sendFile(String filePath) {
        EMMessage message = EMMessage.createFileSendMessage(filePath, conversationId);
        sendMessage(message);
    }

    public void sendCustomMessage(String key, String value, String nickName) {

        EMMessage eMMessage = EaseMessageUtils.createCustomMessage(conversationId, key, value, nickName);
        sendMessage(eMMessage);
    }

    /**
     * Sends a message built elsewhere, resetting its status to CREATE first. Unlike sendMessage,
     * it adds no push data, nickname, chat type, chat-room mark or mentions, and does no
     * permission check.
     */
    public void sendCreatedMessage(final EMMessage message) {
        message.setStatus(EMMessage.Status.CREATE);
        EMCallBack callBack = new EMCallBack() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSendSucceeded(message);
                }

            }

            @Override
            public void onError(int code, String error) {
                if (listener != null) {
                    listener.onSendFailed(message, code, error);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        };

        message.setMessageStatusCallback(callBack);
        EMClient.getInstance().chatManager().sendMessage(message);
        if (listener != null) {
            listener.onMessageAdded(message);
        }
    }

    /**
     * Push data and the sender nickname are attached before anything else, and the chat type is
     * set before the permission check.
     */
    private void sendMessage(final EMMessage message) {
        //update nick and avatar
        ApnsPushHelper.attachPushExtension(message);
        RecallMessageHelper.setSenderNickname(message);

        message.setChatType(chatType);
        //判断权限
        if (chatType == EMMessage.ChatType.Chat) {
            // A blocked one-to-one send returns before any callback is registered, so the message
            // is never sent or added; the check has already saved a failed tip instead.
            boolean blocked = isBlockedByPermission();
            if (blocked) {
                return;
            }
        }
        EMCallBack messageCallback = new EMCallBack() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSendSucceeded(message);
                }

            }

            @Override
            public void onError(int code, String error) {
                if (listener != null) {
                    listener.onSendFailed(message, code, error);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        };
        message.setMessageStatusCallback(messageCallback);

        // Only the listener knows whether this is a chat room, so with no listener the chat-room
        // mark is never added.
        if (listener != null && listener.isChatRoom()) {
            ImMessageHelper.markAsChatRoomMessage(message);
        }

        //attach designate objects
        DesignateHelper.attachDesignateTexts(presenter != null && presenter.getInputMenu() != null
                ? presenter.getInputMenu().getInsertTextObjectList() : null, message);

        EMClient.getInstance().chatManager().sendMessage(message);
        if (listener != null) {
            listener.onMessageAdded(message);
        }
    }

    /**
     * Check whether have conversation permission
     *
     * @return if have permission false, otherwise return true
     */
    //判断当前所处聊天窗口是否有权限
    private boolean isBlockedByPermission() {
        // The conversation id must be numeric, or Long.valueOf throws. Random contacts bypass the
        // check entirely.
        long id = Long.valueOf(conversationId);
        ContactsManager ms = ContactsManager.getInstance();
        if (ms.isRandomContact(id) == true) {
            //随机对方，直接返回，不需要走联系人的校验
            return false;
        }

        IMOtherSideUserPermissionEntity permission = null;

        if (this.listener != null) {
            permission = listener.getPermission();
        }

        // Blocks only with a permission record whose code is above zero. For example, code 3 with
        // empty info uses im_chat_permission_tips, saves it as a failed tip and returns true. A
        // null record or code 0 returns false.
        if (permission != null) {
            if (permission.permissioncode > 0) {
                String permissionString = "";
                if (TextUtils.isEmpty(permission.permissioninfo)) {
                    permissionString = context.getString(R.string.im_chat_permission_tips);
                } else {
                    permissionString = permission.permissioninfo;
                }

                if (!TextUtils.isEmpty(permissionString)) {
                    saveFailedMessage(permissionString);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * On code 0 a call starts only when the token is non-empty and the reply's conversation id is
     * positive. Type 4 starts a video call and any other type a voice call, going from this
     * conversation's id to the reply's conversation id.
     */
    public void handlePermissionResult(int type, IMFaceChatPermission response) {

        //check permissionCode
        String permissionInfo = response.permissioninfo;
        int permissionCode = response.permissioncode;
        switch (permissionCode) {
            case 0:
                if (!TextUtils.isEmpty(response.token) && response.conversationid > 0) {
                    if (type == 4) {
                        startVideoCallIfConnected(Long.valueOf(conversationId), response.conversationid, response.token);
                    } else {
                        startVoiceCallIfConnected(Long.valueOf(conversationId), response.conversationid, response.token);
                    }
                }
                break;

            case 1:
                // Code 1 adds a local failed tip to the list (saved in the conversation, not sent).
                // Any other code only shows a toast.
                if (!TextUtils.isEmpty(permissionInfo)) {
                    //给自己发会话窗口提示信息
                    EMMessage emMessage = ImHelper.createFailedTxtMessage(permissionInfo, Long.valueOf(conversationId), chatType);
                    if (this.listener != null) {
                        this.listener.onMessageAdded(emMessage);
                    }
                }
                break;

            default:
                if (!TextUtils.isEmpty(permissionInfo)) {
                    Toast.makeText(context, permissionInfo, Toast.LENGTH_SHORT).show();
                }
                break;
        }


    }

    /**
     * Both call starters are synchronized and check isFastClick first, so repeated taps are
     * dropped. When the client is not connected, a toast is shown instead of starting a call.
     */
    private synchronized void startVoiceCallIfConnected(long fromid, long toid, String token) {
        if (FastClickUtils.isFastClick()) {
            return;
        }

        if (!EMClient.getInstance().isConnected()) {
            Toast.makeText(context, R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        } else {
            VoiceCallActivity.startCall(fromid, toid, token);
        }
    }

    private synchronized void startVideoCallIfConnected(long fromid, long toid, String token) {
        if (FastClickUtils.isFastClick()) {
            return;
        }
        if (!EMClient.getInstance().isConnected()) {
            Toast.makeText(context, R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        } else {
            VideoCallActivity.start(fromid, toid, token);
        }
    }
}
