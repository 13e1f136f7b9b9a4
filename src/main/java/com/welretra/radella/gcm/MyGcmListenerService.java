/*
 * Handles incoming push messages. onMessageReceived reads the integer "type" field from the data
 * bundle and either applies the message directly or hands the whole bundle to showNotification.
 * Applying a message can mean saving a local group chat message, updating friend requests, block
 * state or trend markers, and posting EventBus events. showNotification parses the same fields
 * again and builds a destination intent for each type. It then usually rewrites that intent to
 * open WelcomeActivity with the real destination in the "key_intent_class" extra, and posts a
 * notification whose sound and vibration follow the saved settings.
 */
package com.welretra.radella.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.WelcomeActivity;
import com.google.android.gms.gcm.GcmListenerService;
import com.welretra.radella.R;
import com.welretra.radella.model.bean.FriendTrendsUpdateBean;
import com.welretra.radella.model.bean.SettingBean;
import com.welretra.radella.model.chat.manager.UserRoleEvent;
import com.welretra.radella.cache.BlockManager;
import com.welretra.radella.model.data.BlockedUser;
import com.welretra.radella.model.db.AppInitializer;
import com.welretra.radella.model.db.ContactStatusHelper;
import com.welretra.radella.model.db.FriendRequestHandler;
import com.welretra.radella.model.db.NotificationRecord;
import com.welretra.radella.model.db.NotificationRecordStore;
import com.welretra.radella.model.event.BlockEvent;
import com.welretra.radella.model.event.GroupUselessEvent;
import com.welretra.radella.ui.readpoint.ContactRelationEvent;
import com.welretra.radella.ui.readpoint.ContactUpdateEvent;
import com.welretra.radella.ui.readpoint.ReadPointEvent;
import com.welretra.radella.ui.contacts.ContactsActivity;
import com.welretra.radella.ui.contacts.channel.ChannelActivity;
import com.welretra.radella.ui.friends.ChatActivity;
import com.welretra.radella.ui.home.CommentListActivity;
import com.welretra.radella.ui.home.search.SearchResultActivity;
import com.welretra.radella.ui.mine.UserPostsActivity;
import com.welretra.radella.ui.post.postdetail.PostDetailActivity;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.BoolUtils;
import com.welretra.radella.utils.PrefUtils;
import com.welretra.radella.utils.log.LogUtils;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = MyGcmListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Each received message is counted in analytics before any parsing, so messages that later
        // fail or are ignored are still recorded.
        GoogleAnalytics.getInstance(this).newTracker(R.xml.tracker_config).send(new HitBuilders.EventBuilder("GCM", "RECEIVE GCM").setLabel("GCM").build());
        // type stays -1 if "type" is not an integer, while a bundle with no "type" key gets the
        // default "1". Both cases reach showNotification, which re-parses with a default of "-1".
        // So a missing type counts as 1 here but lands in the default case there, with
        // notification id 0.
        int type = -1;
        String content = "";
        try {
            type = Integer.parseInt(data.getString("type", "1"));
            content = data.getString("content");
        } catch (NumberFormatException e) {
            // On a parse failure the text comes from "body" instead of "content". In this method
            // the text is used only by the type 32 branch; showNotification reads its own text.
            content = data.getString("body");
        }

        // Types 7 and 55 are left out of the second analytics event: type 7 never shows a
        // notification, and showNotification returns before notifying for type 55, so neither
        // leaves anything to tap.
        if (type != 7 && type != 55)
            GoogleAnalytics.getInstance(this).newTracker(R.xml.tracker_config).send(new HitBuilders.EventBuilder("GCM", "RECEIVE GCM NEED CLICK").setLabel("GCM").build());

        // These values are null when their keys are absent; only the type 14 and 15 branches check
        // targetId for null.
        String sourceId = data.getString("sourceId");

        String targetId = data.getString("targetId");
        String objectId = data.getString("objectId");
        String sourceAvatar = data.getString("sourceAvatar");

        // For a group invitation, a text message is built as if received and saved straight into
        // the local chat store for conversation objectId, with no notification. A fresh UUID is
        // used as the message id, so every delivery of the same push stores a separate message.
        if (type == 30) {
            String messageText = getApplicationContext().getString(R.string.Invite_you_to_join_a_group_chat);
            EMMessage imMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            imMessage.setChatType(EMMessage.ChatType.GroupChat);
            imMessage.setFrom(sourceId);
            imMessage.setTo(objectId);
            imMessage.setMsgId(UUID.randomUUID().toString());
            EMTextMessageBody body = new EMTextMessageBody(messageText);
            // 设置消息body
            imMessage.addBody(body);
            // Both role attributes are set to the same targetId.
            imMessage.setAttribute("chatToRoleID", targetId);
            imMessage.setAttribute("roleID", targetId);
            EMClient.getInstance().chatManager().saveMessage(imMessage);
            AppInitializer.onMessageSaved(imMessage);
        } else if (type == 31) {
            // Type 31 calls removeGroup with targetId and objectId first, then posts
            // GroupUselessEvent for objectId with the value 1.
            AppInitializer.removeGroup(targetId, objectId);
            EventBus.getDefault().post(new GroupUselessEvent(objectId, 1));
        } else if (type == 12) {
            // Types 12 and 13 differ only in the FriendRequestHandler call, addRequest versus
            // acceptRequest; both then post the same UserRoleEvent carrying targetId and sourceId.
            FriendRequestHandler.addRequest(targetId, sourceId);
            UserRoleEvent userRoleEvent = new UserRoleEvent();
            userRoleEvent.setTargetId(targetId);
            userRoleEvent.setSourceId(sourceId);
            EventBus.getDefault().post(userRoleEvent);
        } else if (type == 13) {
            FriendRequestHandler.acceptRequest(targetId, sourceId);
            UserRoleEvent userRoleEvent = new UserRoleEvent();
            userRoleEvent.setTargetId(targetId);
            userRoleEvent.setSourceId(sourceId);
            EventBus.getDefault().post(userRoleEvent);
        } else if (type == 14) {
            // The block change is applied only when targetId equals the logged-in user's id as a
            // decimal string: user id 42 matches "42" but not "042". Types 14 and 15 make the same
            // updateBlock call and differ only in setBlock(true) versus setBlock(false).
            if (targetId != null && targetId.equals(String.valueOf(UserSessionManager.getInstance(this).getUserId()))) {
                BlockManager.updateBlock(targetId, sourceId);
                BlockEvent blockEvent = new BlockEvent();
                BlockedUser blockedUser = new BlockedUser();
                blockedUser.setTargetId(targetId);
                blockedUser.setSourceId(sourceId);
                blockEvent.setBlockedUserId(blockedUser);
                blockEvent.setBlock(true);
                EventBus.getDefault().post(blockEvent);
            }
        } else if (type == 15) {
            if (targetId != null && targetId.equals(String.valueOf(UserSessionManager.getInstance(this).getUserId()))) {
                BlockManager.updateBlock(targetId, sourceId);
                BlockEvent blockEvent = new BlockEvent();
                BlockedUser blockedUser = new BlockedUser();
                blockedUser.setTargetId(targetId);
                blockedUser.setSourceId(sourceId);
                blockEvent.setBlockedUserId(blockedUser);
                blockEvent.setBlock(false);
                EventBus.getDefault().post(blockEvent);
            }
        } else if (type == 32) {
            // For a group rename, the new name arrives in content and is appended after a space to
            // the localized prefix. Besides the attributes used for type 30, the message is
            // flagged isNoPermission.
            String messageText = getApplicationContext().getString(R.string.modify_group_name) + " " + content;
            EMMessage imMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            imMessage.setChatType(EMMessage.ChatType.GroupChat);
            imMessage.setFrom(sourceId);
            imMessage.setTo(objectId);
            imMessage.setMsgId(UUID.randomUUID().toString());
            EMTextMessageBody body = new EMTextMessageBody(messageText);
            // 设置消息body
            imMessage.addBody(body);
            imMessage.setAttribute("isNoPermission", true);
            imMessage.setAttribute("chatToRoleID", targetId);
            imMessage.setAttribute("roleID", targetId);
            EMClient.getInstance().chatManager().saveMessage(imMessage);
            AppInitializer.onMessageSaved(imMessage);
        } else if (type == 7) {
            // Both preferences are written before FriendTrendsUpdateBean is posted.
            PrefUtils.setTrendUpdated(targetId);
            PrefUtils.saveTrendAvatar(targetId, sourceAvatar);
            EventBus.getDefault().post(new FriendTrendsUpdateBean(targetId, sourceAvatar));
        } else if (type == 56) {
            // Type 56 only posts a ReadPointEvent with false as its third argument; the
            // notification types use the two-argument constructor.
            EventBus.getDefault().post(new ReadPointEvent(type, targetId, false));
        } else {
            // Every other type goes to showNotification with the whole bundle. This includes 1 for
            // a bundle without "type" and -1 for an unparseable one.
            showNotification(data);
        }
    }

    /**
     * Builds and posts the system notification for one push bundle. It returns without notifying
     * when types 22 or 41 fail, and always for type 55.
     */
    private void showNotification(Bundle data) {
        String content = data.getString("content");
        // When "content" is empty, the text is taken from "body" in the nested "notification"
        // bundle. Any exception there, such as a missing nested bundle, is swallowed and content
        // keeps the value already read.
        if (TextUtils.isEmpty(content)) {
            try{
                content = data.getBundle("notification").getString("body");
            }catch (Exception e){}
        }
        String sourceId = data.getString("sourceId");

        String targetId = data.getString("targetId");
        String objectId = data.getString("objectId");
        String sourceAvatar = data.getString("sourceAvatar");

        int type;
        try {
            // Here a missing type defaults to "-1", so such a bundle reaches the default case.
            type = Integer.parseInt(data.getString("type", "-1"));
        } catch (NumberFormatException e) {
            type = -1;
        }


        // actId serves as both the PendingIntent request code and the notification id. It is 0 for
        // type 42 and for unknown types, so those notifications replace one another.
        int actId = 0;
        String title = getString(R.string.app_name);
        Intent intent = new Intent();
        switch (type) {
            // There is no break after case 2: types 0 and 2 post a ReadPointEvent and then fall
            // into case 50's routing to the comment list. Their notification id is computed from
            // PostDetailActivity and targetId + objectId.
            case 0:
            case 2:
                LogUtils.log(TAG, "send ReadPointHotEvent event: " + type + ", " + targetId);
                EventBus.getDefault().post(new ReadPointEvent(type, targetId));
            case 50:
                intent.putExtra("key_intent_class", CommentListActivity.class);
                intent.putExtra("postId", objectId);
                actId = GcmRegistrar.getNotificationId(PostDetailActivity.class, targetId + objectId);
                break;

            case 1:
            case 3:
            case 4:
            case 5:
                // Same destination as case 50, but here the notification id is computed with
                // CommentListActivity as the class argument.
                intent.putExtra("key_intent_class", CommentListActivity.class);
                intent.putExtra("postId", objectId);
                LogUtils.log(TAG, "send ReadPointHotEvent event: " + type + ", " + targetId);
                EventBus.getDefault().post(new ReadPointEvent(type, targetId));
                actId = GcmRegistrar.getNotificationId(CommentListActivity.class, targetId + objectId);
                break;

            // The mention case sets its destination class directly. It is excluded from the router
            // rewrite below, so it opens PostDetailActivity itself.
            case 6:

                // The mention text is appended to content. postId is passed as a long here, while
                // the routed cases pass objectId as a String, so objectId must be numeric or
                // Long.parseLong throws NumberFormatException.
                content += getResources().getString(R.string.mentioned_you);
                intent.setClass(this, PostDetailActivity.class);
                intent.putExtra("postId", Long.parseLong(objectId));
                actId = GcmRegistrar.getNotificationId(PostDetailActivity.class, objectId);

                break;
            case 10:
                intent.putExtra("key_intent_class", ContactsActivity.class);
                intent.putExtra("page_index", 1);
                // EventBus delivers synchronously by default, so subscribers on the posting thread
                // run before saveStatus stores STATUS_REQUESTED.
                EventBus.getDefault().post(new ContactRelationEvent(targetId, ContactStatusHelper.STATUS_REQUESTED));
                ContactStatusHelper.saveStatus(targetId, sourceId, ContactStatusHelper.STATUS_REQUESTED);
                actId = GcmRegistrar.getNotificationId(ContactsActivity.class, targetId);
                break;
            case 11:
                intent.putExtra("key_intent_class", ContactsActivity.class);
                // The pushed text is also stored as a NotificationRecord through postFriendUpdate.
                postFriendUpdate(content, targetId, sourceId, sourceAvatar);
                actId = GcmRegistrar.getNotificationId(ContactsActivity.class, targetId);
                break;
            case 22:
            case 41:
                try {
                    // For types 22 and 41, content is a JSON object. optString yields "" for a
                    // missing key, and content is then replaced by the localized chat invitation
                    // text built from user_name.
                    JSONObject object = new JSONObject(content);
                    String fromName = object.optString("user_name");
                    String fromUsrId = object.optString("chat_to_id");
                    String fromRoleId = object.optString("chat_to_role_id");
                    content = getString(R.string.xxx_want_to_chat_with_you, fromName);
                    // The invitation is saved as an incoming one-to-one message from the sender to
                    // the current user, with a new UUID on every delivery.
                    EMMessage imMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                    imMessage.setDirection(EMMessage.Direct.RECEIVE);
                    imMessage.setChatType(EMMessage.ChatType.Chat);
                    imMessage.setFrom(fromUsrId);
                    imMessage.setTo(String.valueOf(UserSessionManager.getInstance(this).getUserId()));
                    imMessage.setMsgId(UUID.randomUUID().toString());
                    EMTextMessageBody body = new EMTextMessageBody(content);
                    // 设置消息body
                    imMessage.addBody(body);
                    imMessage.setAttribute("roleID", fromRoleId);
                    imMessage.setAttribute("chatToRoleID", targetId);
                    imMessage.setAttribute("userAvatar", sourceAvatar == null ? "" : sourceAvatar);
                    imMessage.setAttribute("userName", fromName);

                    EMClient.getInstance().chatManager().saveMessage(imMessage);
                    AppInitializer.onMessageSaved(imMessage);
                    // Only type 22 also calls notifyChatRequest; type 41 only saves the message.
                    if (type == 22) {
                        AppInitializer.notifyChatRequest();
                    }

                    intent.putExtra("chatTo", fromUsrId);
                    intent.putExtra("roleId", fromRoleId);
                    intent.putExtra("isGroup", false);
                    intent.putExtra("name", fromName);
                    intent.putExtra("avatar", sourceAvatar);
                    intent.putExtra("roleSelfId", targetId);
                    intent.putExtra("key_intent_class", ChatActivity.class);
                    // The id is keyed on the sender's user and role ids rather than on targetId.
                    actId = GcmRegistrar.getNotificationId(ChatActivity.class, fromUsrId + fromRoleId);
                } catch (Throwable e) {
                    return;
                }
                break;
            case 40:
            case 55:
                intent.putExtra("key_intent_class", UserPostsActivity.class);
                intent.putExtra("id", objectId);
                // content is wrapped in the localized suggestion text before postFriendUpdate
                // stores it; for type 55 the method stops after storing the record.
                content = getString(R.string.do_you_know_xxx, content);
                postFriendUpdate(content, targetId, sourceId, sourceAvatar);
                actId = GcmRegistrar.getNotificationId(UserPostsActivity.class, targetId + objectId);
                if (type == 55) {
                    return;
                }
                break;
            case 42:
                title = getString(R.string.new_version);
                content = getString(R.string.push_new_version, content);
                // The version-update push opens the store listing directly with ACTION_VIEW and is
                // excluded from the WelcomeActivity rewrite below.
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.welretra.radella"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                actId = 0;
                break;
            case 43:
                intent.putExtra("key_intent_class", ContactsActivity.class);
                intent.putExtra("page_index", 1);

                // The pushed text is ignored for type 43 and replaced with a fixed localized
                // string.
                content = getString(R.string.push_to_contact);
                actId = GcmRegistrar.getNotificationId(ContactsActivity.class, targetId);

                break;
            case 44:
                intent.putExtra("key_intent_class", ContactsActivity.class);
                intent.putExtra("page_index", 1);
                // Same as case 10, but with STATUS_ACCEPTED.
                EventBus.getDefault().post(new ContactRelationEvent(targetId, ContactStatusHelper.STATUS_ACCEPTED));
                ContactStatusHelper.saveStatus(targetId, sourceId, ContactStatusHelper.STATUS_ACCEPTED);
                actId = GcmRegistrar.getNotificationId(ContactsActivity.class, targetId);
                break;
            case 51:
                // putChannelId returns the intent to use, so its result is assigned back before
                // the class extra is added.
                intent = ChannelActivity.putChannelId(intent, objectId);
                intent.putExtra("key_intent_class", ChannelActivity.class);
                actId = GcmRegistrar.getNotificationId(ChannelActivity.class, targetId + objectId);
                break;
            case 52:
                intent.putExtra("key_intent_class", SearchResultActivity.class);
                // The search term travels in objectId.
                intent.putExtra("searchStr", objectId);
                actId = GcmRegistrar.getNotificationId(SearchResultActivity.class, targetId + objectId);
                break;
            case 53:
                intent.putExtra("key_intent_class", UserPostsActivity.class);
                intent.putExtra("id", objectId);
                // Unlike types 40 and 55, the content is stored unchanged.
                postFriendUpdate(content, targetId, sourceId, sourceAvatar);
                actId = GcmRegistrar.getNotificationId(UserPostsActivity.class, targetId + objectId);
                break;
            default:
                // Unknown types still post a notification with the pushed text, using id 0 and an
                // intent that the rewrite below points at WelcomeActivity.
                actId = 0;
                break;
        }

        // targetId is added before the rewrite, and it survives only in the logged-in branch,
        // because the logged-out branch replaces the intent.
        if (!TextUtils.isEmpty(targetId)) {
            intent.putExtra("targetId", targetId);
        }

        // Every type except 42 and 6 is sent through WelcomeActivity. With no current user, a bare
        // intent is used and all destination extras are dropped. Otherwise the extras are kept and
        // "router" is set to true, so the destination class travels in "key_intent_class".
        if(type != 42 && type != 6){
            if (UserSessionManager.getInstance(this).getCurrentUser() == null) {
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(MyGcmListenerService.this, WelcomeActivity.class);
            } else {
                intent.putExtra("router", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(MyGcmListenerService.this, WelcomeActivity.class);
            }

        }

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyGcmListenerService.this, actId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // Adjust known phrases whose text starts with an Arabic character
        if(!TextUtils.isEmpty(content) && AppUtils.isArabic(content.charAt(0)) && (content.contains("has registered exampleapp") || content.contains("has followed you") || content.contains("likes your post") || content.contains("comments your post") || content.contains("forwards your post") || content.contains("@ you in a post"))){
            LogUtils.log(TAG,"insert i to Arabic String: " + content);
            content = AppUtils.formatArabic(content);
        }
        // BigTextStyle shows the full text when the notification is expanded; setContentText gives
        // the collapsed single line.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(content);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_status_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent).setStyle(bigTextStyle);

        // With no saved settings, sound, vibration and lights all use the defaults. Otherwise, not
        // muted with vibrate gives DEFAULT_ALL, and not muted alone gives DEFAULT_SOUND. Muted
        // with vibrate gives DEFAULT_VIBRATE, and muted without vibrate gives no defaults.
        SettingBean settingBean = PrefUtils.loadSetting();
        if (settingBean == null)
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        else {
            if (!BoolUtils.isTrue(settingBean.isMute()) && BoolUtils.isTrue(settingBean.isVibrate())) {
                notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
            } else if (!BoolUtils.isTrue(settingBean.isMute())) {
                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
            } else if (BoolUtils.isTrue(settingBean.isVibrate())) {
                notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
            } else {
                notificationBuilder.setDefaults(0);
            }
        }

        Notification notification = notificationBuilder.build();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        notificationManager.notify(actId, notification);
    }


    /**
     * Stores an unread, unhandled record with id -1, then posts a ContactUpdateEvent for targetId.
     * It is called here for types 11, 40, 53 and 55, and being static it needs no service
     * instance.
     */
    public static void postFriendUpdate(String content, String targetId, String sourceId, String sourceAvatar){
        NotificationRecord record = new NotificationRecord();
        record.setId(-1L);
        record.setContent(content);
        record.setTargetId(targetId);
        record.setSourceId(sourceId);
        record.setAvatar(sourceAvatar);
        record.setRead(false);
        record.setHandled(Boolean.valueOf(false));
        NotificationRecordStore.save(record);
        EventBus.getDefault().post(new ContactUpdateEvent(targetId));
    }

}
