/*
 * Supplies the title, text, icon, id and tap target for chat notifications, and keeps unread
 * tallies per notification id. recordMessage counts each message under the id from
 * getNotificationId and remembers one-to-one senders; getSummary reads those tallies, and clear or
 * removeNotification drop them. When message details are hidden, all one-to-one chats share
 * defaultNotifyId, so their counts merge; otherwise each chat id gets its own id through toIntId.
 * Group titles fall back from chat room to app group info to the SDK group and finally to the raw
 * chat id.
 */
package com.welretra.radella.im.provider;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import app.link.LinkRouter;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.protocol.model.ChatRoom;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.protocol.model.Qun.QunBaseInfo;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.chatroom.ChatRoomManager;
import com.welretra.radella.im.easeui.EaseUiManager;
import com.welretra.radella.im.easeui.notifier.EaseNotifier;
import com.welretra.radella.im.easeui.utils.EaseMessageUtils;
import com.welretra.radella.im.message.RecallMessageHelper;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class NotificationInfoProvider implements EaseNotifier.NotifierInfoProvider {

    /**
     * Shared id for merged one-to-one notifications and the fallback when a chat id cannot be
     * parsed.
     */
    protected static int defaultNotifyId = 341;//assign an id as default notification id
    /**
     * Returned by getDefaultId.
     */
    protected static int defaultTipId = 365;//assign an id as default notificationManager notify id
    /**
     * Chat ids of one-to-one senders since the last clear; its size is the sender count in the
     * hidden-detail summary.
     */
    protected HashSet<String> senderIds = new HashSet<>();
    /**
     * Unread message count keyed by notification id.
     */
    protected HashMap<Integer,Integer> unreadCounts = new HashMap<>();

    /**
     * Gives 0 for an id with nothing recorded yet.
     */
    private int getUnreadCount(EMMessage message){
        int notifyId = getNotificationId(message);
        Integer unreadCount =  unreadCounts.get(notifyId);
        if(unreadCount==null){
            return 0;
        }
        return unreadCount;
    }


    private boolean isChat(EMMessage message){
        return message.getChatType() == EMMessage.ChatType.Chat;
    }

    @Override
    public int getNotificationIcon(EMMessage message) {
        return ImResources.Drawables.im_ic_launcher_round;
    }

    @Override
    public void recordMessage(EMMessage message) {
        synchronized (message) {
            if(isChat(message)){
                senderIds.add(ImHelper.getChatId(message));
            }
            int notifyId = getNotificationId(message);
            // The first message for an id stores 1 and each later one adds 1, e.g. three messages
            // from chat 42 with details shown leave {42=3}.
            if(unreadCounts.get(notifyId)==null){
                unreadCounts.put(notifyId,1);
            }else{
                unreadCounts.put(notifyId,unreadCounts.get(notifyId)+1);
            }
        }
    }

    /**
     * chat : nick
     * group : group name
     */
    @Override
    public String getTitle(EMMessage message) {
        // Any failure here, such as a non-numeric chat id, falls through to the app label below.
        try {
            if (message.getChatType() == EMMessage.ChatType.Chat) {
                // One-to-one titles show the nickname only when details are shown; otherwise, or
                // for an unknown user, the app label is used.
                if(EaseUiManager.getInstance().getSettingsProvider().shouldShowDetail()){
                    String chatId = ImHelper.getChatId(message);
                    if (!TextUtils.isEmpty(chatId)) {
                        WelretraContactUser user = ContactsManager.getInstance().getContactUser(Long.valueOf(chatId));
                        if (user != null) {
                            return user.getNickname();
                        }
                    }
                }
            } else {
                return getGroupName(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (String) IMManager.getInstance().getContext().getPackageManager().getApplicationLabel(IMManager.getInstance().getContext().getApplicationInfo());
    }

    @Override
    public void clear() {
        senderIds.clear();
        unreadCounts.clear();
    }

    @Override
    public boolean isNotificationAllowed(EMMessage message) {

        // Group and room messages are always allowed; a one-to-one message only when the sender is
        // a contact, a random-chat contact or the current user.
        if(!isChat(message))
        {
            return true;
        }

        String chatId = ImHelper.getChatId(message);
        if(!TextUtils.isEmpty(chatId)){
            try {
                return ContactsManager.getInstance().isMyContact(Long.valueOf(chatId))
                        || ContactsManager.getInstance().isRandomContact(Long.valueOf(chatId))
                        || ImHelper.isCurrentUser(Long.valueOf(chatId));

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // An empty chat id blocks the notification.
        return false;
    }

    /**
     * chat : msg_from nick community group: group name
     * content : msg string
     */
    @Override
    public String getContent(EMMessage message) {
        String msgString = EaseMessageUtils.getSummaryText(message, IMManager.getInstance().getContext());

        // Group text is prefixed with the group name; one-to-one text with the sender's nickname
        // from RecallMessageHelper when it has one.
        if (message.getChatType() != EMMessage.ChatType.Chat) {
            return getGroupName(message) + ": " + msgString;
        } else {
            String nick = RecallMessageHelper.getNickname(message);
            if (!TextUtils.isEmpty(nick))
                msgString = nick + ": " + msgString;

            return msgString;
        }
    }

    @Override
    public String getSummary(EMMessage message) {

        int unreadCount = getUnreadCount(message);
        // With details shown, one-to-one summaries always use the detail template with count and
        // text, while group summaries add the count only once more than one message is unread.
        if(EaseUiManager.getInstance().getSettingsProvider().shouldShowDetail()){
            String tips = EaseMessageUtils.getSummaryText(message, IMManager.getInstance().getContext());
            if(isChat(message)){
                return IMManager.getInstance().getContext().getString(ImResources.StringResources.im_notify_tips_show_detail,String.valueOf(unreadCount),tips);
            }else{
                String nick = RecallMessageHelper.getNickname(message);
                if (!TextUtils.isEmpty(nick))
                    tips = nick + ": " + tips;
                if(unreadCount==1){
                    return tips;
                }else{
                    return IMManager.getInstance().getContext().getString(ImResources.StringResources.im_notify_tips_show_detail_group,String.valueOf(unreadCount),tips);
                }

            }
        }

        //default Count
        Resources res = IMManager.getInstance().getContext().getResources();
        // Hidden details: the one-to-one summary takes entry 6 of notify_msgs and replaces the
        // first %1 and %2, e.g. 2 senders and 5 unread give 2 and 5; groups use the plain count
        // string.
        if(isChat(message)){
            int senderCount = senderIds.size();
            String msgs[] = res.getStringArray(ImResources.ArrayResources.notify_msgs);
            return msgs[6].replaceFirst("%1",Integer.toString(senderCount)).replaceFirst("%2",Integer.toString(unreadCount));
        }else{
            return res.getString(ImResources.StringResources.im_msg_receive_count,Integer.toString(unreadCount));
        }


    }

    @Override
    public int getNotificationId(EMMessage message) {
        // Hidden details merge every one-to-one chat into defaultNotifyId, matching how
        // recordMessage counted them.
        if(isChat(message) && !EaseUiManager.getInstance().getSettingsProvider().shouldShowDetail()){
            return defaultNotifyId;
        }
        String chatId = ImHelper.getChatId(message);
        // A chat id that fails to parse also falls back to defaultNotifyId.
        if(message!=null && !TextUtils.isEmpty(chatId)){
            try {
                return toIntId(Long.valueOf(chatId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultNotifyId;
    }

    public String getGroupName(EMMessage message) {

        String chatId = ImHelper.getChatId(message);
        // Throws NumberFormatException for a non-numeric chat id.
        long groupId = Long.valueOf(chatId);
        if (ChatRoomManager.getInstance().containsRoom(groupId)
                || ChatRoomManager.getInstance().isChatRoomMessage(message)) {
            ChatRoom room = ChatRoomManager.getInstance().getRoom(groupId);
            // A room shows its own name only when more than one room is known and it is found;
            // otherwise the generic chat_room string is used.
            if ((ChatRoomManager.getInstance().getRoomCount() > 1) && room != null) {
                return room.roomname;
            } else {
                return IMManager.getInstance().getContext().getString(ImResources.StringResources.chat_room);
            }
        } else {
            // Ordinary groups prefer the app's group info, then the SDK's group name; with
            // neither, the raw chat id is returned.
            QunBaseInfo qunBaseInfo = ImHelper.getGroupInfo(groupId);
            if (qunBaseInfo != null) {
                return qunBaseInfo.groupname;
            } else {
                EMGroup group = EMClient.getInstance().groupManager().getGroup(String.valueOf(groupId));
                if (group != null && !TextUtils.isEmpty(group.getGroupName())) {
                    return group.getGroupName();
                }
            }
        }
        return chatId;
    }


    @Override
    public Intent getClickIntent(Context context, EMMessage message) {
        try{
            // Builds a router link {path:"/im/chat", extra:{chattype, userid}} where chattype is
            // the ordinal of the mapped chat type code.
            JSONObject json = new JSONObject();
            json.put("path","/im/chat");

            JSONObject extraJson = new JSONObject();
            String chatId = ImHelper.getChatId(message);

            extraJson.put("chattype", EaseMessageUtils.toChatTypeCode(message.getChatType()).ordinal());
            extraJson.put("userid", Long.valueOf(chatId));
            json.put("extra",extraJson);

            return LinkRouter.intentFromLink(context,json.toString());

        }catch (Exception e){
            e.printStackTrace();
        }

        // Any failure, such as a non-numeric chat id, makes a tap just launch the app.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

    }

    @Override
    public int getDefaultId() {
        return defaultTipId;
    }

    @Override
    public int toIntId(long id){
        // Ids above Integer.MAX_VALUE are folded by remainder, e.g. 2147483650 becomes 3, the same
        // as chat 3; smaller values are cast as they are.
        if(id > Integer.MAX_VALUE){
            return (int) (id % Integer.MAX_VALUE);
        }
        return (int)id ;
    }

    @Override
    public void removeNotification(int id) {
        // Drops the tally for this id; the sender set holds chat id strings, so only a sender
        // whose id string equals this number is removed.
        senderIds.remove(String.valueOf(id));
        unreadCounts.remove(id);
    }
}
