/*
 * Turns Firebase data messages into system notifications and reports new push tokens. A message
 * whose data holds a "menamobile" JSON string gets a notification with its own title, body and tap
 * target. Otherwise a non-empty "alert" value gets a fixed chat notification that opens the main
 * screen, but only while the app is not in the foreground. Both paths load the user's notification
 * settings on the io scheduler, pick the channel from them, and share the lazily fetched static
 * NotificationManager. A new token is handed to EMClient, saved in preferences, then uploaded with
 * the stored user id.
 */
package com.welretra.radella.im.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.link.LinkBuilder;
import app.link.LinkRouter;
import app.locale.LocalizedContexts;
import app.network.api.ApiClient;
import app.network.api.ApiSchedulers;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EasyUtils;
import com.sytavik.welretra.lib.notification.NotificationChannels;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.AnalyticsApiKt;
import com.sytavik.welretra.protocol.model.FCMTokenParam;
import com.sytavik.welretra.repository.LatestUser;
import com.welretra.radella.im.R;
import com.welretra.radella.im.badge.BadgeHelper;
import com.welretra.radella.im.utils.PreferenceUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class IMFCMMSGService extends FirebaseMessagingService {

    private static final String TAG = IMFCMMSGService.class.getName();
    /**
     * Both kinds of tap intent use this request code; with FLAG_UPDATE_CURRENT, a new
     * PendingIntent whose intent matches an existing one updates that one's extras instead of
     * making a second.
     */
    public static final int PENDING_REQUEST_CODE = 6223;
    private static final int REQUEST_NONE = 0;
    /**
     * Chat notifications reuse this id, so each one replaces the previous one; message
     * notifications use random ids and stack instead.
     */
    private static final int NOTIFICATION_ID = 110901;   //消息通知栏
    /**
     * Static cache filled on the first notification built by either path, then reused by every
     * later one.
     */
    private static NotificationManager notificationManager;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before the framework attaches it, so getString calls through
        // getBaseContext below resolve through the localized context.
        super.attachBaseContext(LocalizedContexts.localizedContext(base));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.i(TAG, "onMessageReceived");

        // Messages without a data payload end here and produce no notification.
        if (remoteMessage == null || remoteMessage.getData() == null || remoteMessage.getData().isEmpty()) {
            return;
        }

        // Holds a JSON string; its presence chooses the detailed notification over the plain alert
        // path.
        String menamobile = remoteMessage.getData().get("menamobile");

        if (!TextUtils.isEmpty(menamobile)) {
            try {
                JSONObject jsonObject = new JSONObject(menamobile);
                showMessageNotification(getBaseContext(), jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (remoteMessage.getData().size() > 0) {
                String message = remoteMessage.getData().get("alert");
                if (!TextUtils.isEmpty(message)) {
                    Log.i(TAG, "onMessageReceived: " + message);
                    // The alert text is only logged; the user sees this fixed localized tip
                    // instead.
                    String summary = getBaseContext().getString(R.string.im_fcm_new_message_tips);
                    showNotification(getBaseContext(), summary);
                }
            }
        }

    }

    /**
     * Builds the notification once the user's notification settings have loaded. A loading or
     * building failure is logged, and nothing is shown.
     */
    private void showMessageNotification(final Context context, final JSONObject data) {
        // Subscribing on io means buildMessageNotification runs off the main thread, once the
        // settings arrive.
        NotificationChannels.loadSettings(context)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<LatestUser>() {
                    @Override
                    public void accept(LatestUser latestUser) throws Exception {
                        buildMessageNotification(context, data, latestUser);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log.e(TAG, "showMessageNotification failed", throwable);
                    }
                });
    }

    private void buildMessageNotification(final Context context, JSONObject data, LatestUser latestUser) throws JSONException {
        // Throws JSONException when "notification" is missing, which ends the build; optString
        // gives "" for a missing title or body.
        JSONObject notification = data.getJSONObject("notification");

        String title = notification.optString("title");
        String body = notification.optString("body");

        // The whole payload, not just the notification object, decides which screen opens on tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, PENDING_REQUEST_CODE, LinkRouter.intentFromJson(context, data), PendingIntent
                        .FLAG_UPDATE_CURRENT);

        String channelId = NotificationChannels.channelIdFor(latestUser);

        // An empty title falls back to the package name; an empty body stays empty.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(TextUtils.isEmpty(title) ? context.getPackageName() : title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // From Android O on, sound belongs to the channel, so the default sound is set here only
        // on older devices and only when the role has beepOnMessage set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && latestUser != null && latestUser.getRole() != null && latestUser.getRole()
                .beepOnMessage) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        }

        // A random int, which may be negative, keeps message notifications from replacing each
        // other.
        int notificationId = randomNotificationId();


        notificationManager.notify(notificationId, builder.build());
    }


    /**
     * Static so it can run without a service instance; a null context sends nothing.
     */
    public static void uploadPushToken(Context context, String firebaseToken) {

        if (context == null)
            return;

        // A null or empty token is still reported, as "".
        if (TextUtils.isEmpty(firebaseToken)) {
            firebaseToken = "";
        }

        // Initializes the client on first use, for example when this runs before the app has set
        // it up.
        if (ApiClient.getMainClient() == null) {
            ApiClient.init(context);
        }

        FCMTokenParam pushInfo = new FCMTokenParam();
        pushInfo.token = firebaseToken;
        pushInfo.uid = PreferenceUtils.getUserId(context);
        ApiClient.getService().reportFcmToken(pushInfo)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .onErrorReturn(new Function<Throwable, MResponse<ApiSchedulers>>() {
                    @Override
                    public MResponse<ApiSchedulers> apply(Throwable throwable) {
                        throwable.printStackTrace();
                        return MResponse.ofCode(-1);
                    }
                })
                .subscribe(new Consumer<MResponse<ApiSchedulers>>() {
                    @Override
                    public void accept(MResponse<ApiSchedulers> objectMResponse) {
                    }
                });
    }


    /**
     * The three steps run in order inside one try, so if EMClient throws, the token is neither
     * saved nor uploaded.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.i(TAG, "upload");
        try {
            // 保存token
            EMClient.getInstance().sendFCMTokenToServer(s);
            PreferenceUtils.saveFirebaseToken(getBaseContext(), s);

            uploadPushToken(getApplicationContext(), s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as showMessageNotification; a settings-loading failure is logged.
     */
    public void showNotification(final Context context, final String summary) {
        NotificationChannels.loadSettings(context)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<LatestUser>() {
                    @Override
                    public void accept(LatestUser latestUser) {
                        showChatNotification(context, summary, latestUser);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log.e("sendIMNotification", "FCM" + " error");
                    }
                });

    }

    /**
     * Builds an ACTION_VIEW intent for the "/main/main" link with tab 1 and from-module 1;
     * NEW_TASK lets it start an activity from outside an activity.
     */
    private Intent createMainIntent() {

        LinkBuilder builder = LinkBuilder.create("/main/main")
                .setFromModule(1);
        builder.putInt("tab", 1);
        Uri uri = builder.build();
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void showChatNotification(Context context, String message, LatestUser latestUser) {
        // When the app is in the foreground nothing is shown.
        if (!EasyUtils.isAppRunningForeground(context)) {
            try {
                String appname = context.getString(R.string.im_flavor_app_name);
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, PENDING_REQUEST_CODE, createMainIntent(), PendingIntent.FLAG_UPDATE_CURRENT);

                String channelId = NotificationChannels.channelIdFor(latestUser);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(appname)
                        .setTicker(message)
                        .setContentText(message)
                        .setContentIntent(pendingIntent);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && latestUser != null && latestUser.getRole() != null && latestUser.getRole()
                        .beepOnMessage) {
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }

                if (notificationManager == null) {
                    notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                }

                Notification notification = builder.build();
                // The badge is updated from the built notification before it is posted under the
                // fixed id.
                BadgeHelper.updateNotificationBadge(getBaseContext(), notification, true);
                notificationManager.notify(NOTIFICATION_ID, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any int can come back, including negative values and repeats.
     */
    private int randomNotificationId() {
        return new Random().nextInt();
    }

    private void reportPushReceived(Context context, String rid) {
        // rid must not be null; a blank or whitespace-only rid is not reported.
        if (TextUtils.isEmpty(rid.trim())) {
            return;
        }
        AnalyticsApiKt.pushReceive(context, rid);
    }

}
