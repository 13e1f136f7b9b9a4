/*
 * Implements the app's IM service on the Hyphenate SDK as one process-wide instance. initApp must
 * run first: it stores the application context, builds SDK options with FCM push, and initialises
 * the UI layer before registering providers and listeners. login either reuses an earlier SDK
 * session or starts a fresh login. LoginCallback then finishes the setup, retries for some error
 * codes and reports failures to analytics. Logout clears session state only after the SDK confirms
 * it. The other methods map service calls onto the SDK: sending share cards, opening chat, call
 * and live screens, paging group notices and mapping conversations to contacts or groups.
 */
package com.welretra.radella.im;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import core.infra.app.AppComponent;
import app.qun.QunEntry;
import app.qun.QunMemberCache;
import app.im.analytics.AnalyticsEvent;
import core.common.app.model.im.BusinessCardShare;
import core.common.app.model.im.CallRequest;
import core.common.app.model.im.GroupCardShare;
import app.im.analytics.ImLoginAbnormalEventData;
import core.common.app.model.im.ShareCard;
import core.common.app.model.im.VoiceLiveCard;
import core.common.app.service.ImService;
import com.sytavik.welretra.model.RoleResult;
import core.common.app.time.TimeSync;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMBase;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.adapter.EMAConversation;
import com.hyphenate.exceptions.HyphenateException;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.lib.event.NetStateEvent;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.AnalyticsApiKt;
import com.sytavik.welretra.protocol.model.GroupNotifyAttr;
import com.sytavik.welretra.protocol.model.MessageNotifyInfo;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.sytavik.welretra.protocol.model.Qun.QunUserAdmission;
import com.sytavik.welretra.protocol.model.WebGame;
import com.welretra.radella.im.chat.chatui.ChatActivity;
import com.welretra.radella.im.chatroom.ChatRoomManager;
import com.welretra.radella.im.conversation.k.ConversationLoader;
import com.welretra.radella.im.designate.DesignateCache;
import com.welretra.radella.im.easeui.EaseUiManager;
import com.welretra.radella.im.evententity.EmptyMarker;
import com.welretra.radella.im.facechat.VideoCallActivity;
import com.welretra.radella.im.facechat.VoiceCallActivity;
import com.welretra.radella.im.listener.ConversationRemovalListener;
import com.welretra.radella.im.listener.ImMessageListener;
import com.welretra.radella.im.livebroadcast.JoinLiveRoomActivity;
import com.welretra.radella.im.livebroadcast.LiveFloatingWindow;
import com.welretra.radella.im.livebroadcast.VoiceLiveActivity;
import com.welretra.radella.im.provider.ContactUserProvider;
import com.welretra.radella.im.provider.EmojiconProvider;
import com.welretra.radella.im.provider.NotificationInfoProvider;
import com.welretra.radella.im.provider.NotificationSettingsProvider;
import com.welretra.radella.im.service.IMFCMMSGService;
import com.welretra.radella.im.utils.FastClickUtils;
import com.welretra.radella.im.utils.ImCacheUtils;
import com.welretra.radella.util.Logger;
import com.welretra.radella.im.utils.ManifestUtils;
import com.welretra.radella.im.utils.PreferenceUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Publisher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class IMManager implements ImService {
    private static final String TAG = "EaseSDK";
    private Context appContext = null;
    /**
     * Counts retries since the last success or session clear. LoginCallback.onError retries only
     * while this is below maxRetryCount; onSuccess and clearSession reset it to 0.
     */
    int loginRetryCount = 0;
    int maxRetryCount = 1;//登录失败重试1次。

    /**
     * Passed to the SDK logout in logout(EMCallBack). login sets it to true; it becomes false when this
     * device is removed or the account logs in elsewhere.
     */
    private boolean autoLogin=true;

    /**
     * Created with the looper of whichever thread first calls getInstance. LoginCallback uses it
     * for the delayed 10 second retry.
     */
    Handler handler = new Handler();

    /**
     * 0 means no IM user: clearSession and every failed login set it to 0, and onLoginSuccess sets
     * the real id. switchAccount compares against it.
     */
    private long currentUserId;
    private ChatDataSource uiProvider;
    /**
     * Set on the first authentication failure, so that later ones only switch ConnectionKeeper to
     * short mode instead of refreshing login again. Nothing in this class resets it.
     */
    boolean authFailed;
    /**
     * Non-null once a provider has been set. It keeps later setUiProvider calls from adding a
     * second forever-observer.
     */
    private LiveData<Long> blockStateChanges;
    /**
     * Created lazily on the first reported login failure and reused for every later report while
     * the process lives.
     */
    private String sessionId;

    /**
     * Holder idiom: the JVM creates the single instance lazily and thread-safely on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        final static IMManager INSTANCE = new IMManager();
    }

    public static  IMManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Runs only after the UI layer has initialised successfully, because initApp checks the init
     * result first.
     */
    private void registerPlugins() {
        //注册通知栏相关的
        EaseUiManager.getInstance().setNotificationSettingsProvider(new NotificationSettingsProvider());
        EaseUiManager.getInstance().getNotifier().setNotificationInfoProvider(new NotificationInfoProvider());

        //联系人信息
        EaseUiManager.getInstance().setContactUserProvider(new ContactUserProvider());

        EaseUiManager.getInstance().setEmojiconProvider(new EmojiconProvider());
    }

    private void registerMessageListeners() {
        //注册消息监听
        EMClient.getInstance().chatManager().addMessageListener(new ImMessageListener());
        EMClient.getInstance().groupManager().addGroupChangeListener(new ConversationRemovalListener());
    }

    /**
     * Logs out of the SDK synchronously with auto login off, then clears the same state as
     * logout(EMCallBack). Only the kick-out handler calls it.
     */
    private void logoutIM() {
        //登出环信服务器，并清除登录信息
        EMClient.getInstance().logout(false);
        clearSession();
    }

    /**
     * Added on each login success and removed by clearSession. It reacts only to the two kick-out
     * error codes.
     */
    private EMConnectionListener connectionListener=new EMConnectionListener() {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected(final int error) {
            //被别的设备踢开或被其他设备抢登
            if(error==EMError.USER_REMOVED||error==EMError.USER_LOGIN_ANOTHER_DEVICE) {
                // Cleared first so that a later logout(EMCallBack) also passes false to the SDK.
                autoLogin=false;
                logoutIM();
                // Casts the stored application context, so initApp must already have run. A user
                // who is no longer logged into the app gets no further event.
                boolean loggedIn = ((AppComponent) IMManager.getInstance().getContext()).userSessionManager().isLoggedIn();
                if(!loggedIn) return;

                EventBus.getDefault().post(new NetStateEvent(true));
            }
        }
    };

    private void registerConnectionListener(){
        // SDK exceptions are printed and ignored, so a failed registration does not stop the rest
        // of onLoginSuccess.
        try {
            EMClient.getInstance().addConnectionListener(connectionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private  void unregisterConnectionListener() {
        try {
            EMClient.getInstance().removeConnectionListener(connectionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void setCurrentUserId(long userId) {
        this.currentUserId = userId;
    }

    public Context getContext() {
        return appContext;
    }

    public ChatDataSource getUiProvider() {
        return uiProvider;
    }

    public void setUiProvider(ChatDataSource provider) {
        uiProvider = provider;
        if (blockStateChanges == null) {
            blockStateChanges = provider.getBlockedUserLiveData();
            // observeForever must be called on the main thread. The observer stays attached for
            // the whole life of the singleton.
            blockStateChanges.observeForever(new Observer<Long>() {
                @Override
                public void onChanged(@Nullable Long userId) {
                    // Ids of zero or below are not forwarded to ContactsManager.
                    if (userId > 0L) {
                        ContactsManager.getInstance().onBlockStateChanged(userId.longValue());
                    }
                }
            });
        }
    }

    /**
     * Builds the SDK database directory under the app's files dir and looks for a file named after
     * the session user id from ContactsManager. For example, user 42 yields the path of 42.db.
     * Returns null when the directory is missing (listFiles gives null) or no file matches.
     */
    public String findDbPath(){
        String path = getContext().getFilesDir().getAbsolutePath() + "/easemobDB/";
        File dbPathFile = new File(path);
        File[] files = dbPathFile.listFiles();
        if(files != null) {
            for (File file : files) {
                String filename = file.getName();
                if (filename.equals(ContactsManager.getInstance().getCurrentUserIdFromSession() + ".db")) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    public long getCurrentUserId() {
        return currentUserId;
    }

    public long getServerTime() {
        return TimeSync.now();
    }

    private IMManager() {

    }

    /**
     * 清除环信SDK中的session数据，方便切换账号。
     */
    private void clearSession(){
        // Also resets currentUserId and the retry budget, so the next login gets its retry again.
        // Exceptions are swallowed so that logout(EMCallBack) still reaches its caller's onSuccess.
        try {
            // Turning on short connection mode, removing the listener and clearing notifications
            // come first, so a kicked-out or logged-out account stops receiving notifications.
            ConnectionKeeper.shortConnectionMode = true;
            unregisterConnectionListener();
            EaseUiManager.getInstance().getNotifier().clearAllNotifications();
            // With SDK auto login off, login can no longer take its reuse path until
            // onLoginSuccess turns it on again.
            setAutoLogin(false);
            ImHelper.postUnreadEvent();
            EventBus.getDefault().post(new NetStateEvent(true));
            currentUserId = 0;
            this.loginRetryCount = 0;
        }catch (Exception e){
            e.printStackTrace();
            Logger.debug(TAG,e.getMessage());
        }
    }

    /**
     * Runs before any token check in login, so the user id is saved and the FCM token uploaded
     * even when the login is skipped or later fails.
     */
    private void storeUserAndPush(long userId){
        PreferenceUtils.saveUserId(getContext(), userId);
        String pushToken=PreferenceUtils.getFirebaseToken(getContext());
        IMFCMMSGService.uploadPushToken(getContext(),pushToken);
    }

    /**
     * Must run after appContext is set, because the app key and project number are read through
     * getContext().
     */
    private EMOptions buildEMOptions(Application application) {
        //初始化FCM推送，放到EMClient.getInstance().init(this, options);前面。
        FirebaseApp.initializeApp(application);
        // Firebase is initialised here, before the options reach the SDK init in initApp, as the
        // Chinese comment above requires.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        EMOptions options = new EMOptions();
        String appkey = ManifestUtils.getConfigString(getContext(), ImResources.ResourceIds.im_config, "im_app_key");
        String projectNumber = ManifestUtils.getConfigString(getContext(), ImResources.ResourceIds.im_config,"im_project_number");

        // set appkey
        options.setAppKey(appkey);

        options.setFCMNumber(projectNumber);
        options.setUseFCM(true);

        // Fixed REST and IM endpoints replace the SDK defaults.
        options.setRestServer("https://a1-hk-b.easemob.com:443");
        options.setIMServer("msync-im1-hk-b.easemob.com");
        options.setImPort(6717);

        // turn on/off read ack
        options.setRequireAck(false);
        // turn on/off delivery ack
        options.setRequireDeliveryAck(false);
        // force https
        options.setUsingHttpsOnly(true);


        options.setAutoTransferMessageAttachments(true);

        options.setAutoDownloadThumbnail(true);
        // SDK auto login is on from init. login relies on this, together with isLoggedInBefore,
        // to skip a fresh login.
        options.setAutoLogin(true);

        return options;
    }

    @Override
    public void initApp(Application application) {
        appContext = application;
        //for uiSdk
        boolean rs = EaseUiManager.getInstance().init(application, buildEMOptions(application));

        // Plugins, listeners and cache clearing run only when the UI layer reports a successful
        // init. Otherwise no message or group listeners are registered.
        if(rs) {
            EMClient.getInstance().setDebugMode(false);
            registerPlugins();
            registerMessageListeners();
            ImCacheUtils.clearCache(getContext());
        }
    }

    @Override
    public void login(final long userId, final String token, final String nickname) {
        // Without network nothing happens at all, not even saving the user id.
        if(!ImHelper.isNetworkConnected()) return;
        storeUserAndPush(userId);

        autoLogin=true;
        EMOptions options=EMClient.getInstance().getOptions();
        // Reuse path: with auto login on and an earlier SDK session, a missing token or a userId
        // of 0 or below skips the network login and only finishes setup. For example, userId 0
        // with an earlier session calls onLoginSuccess(0, nickname), so currentUserId stays 0.
        if(options.getAutoLogin()&&EMClient.getInstance().isLoggedInBefore()&&(TextUtils.isEmpty(token)||userId<=0)){
            onLoginSuccess(userId, nickname);
            return;
        }

        // An empty token reaching this point cannot log in, and no earlier session is available to
        // reuse.
        if(TextUtils.isEmpty(token))  return;

        // Designates and chat rooms start loading for the new id before the SDK login result is
        // known.
        onUserSwitched(userId);

        // Start time for the duration that reportLoginResult sends if the login fails.
        final long loginTime=System.currentTimeMillis();
        EMClient.getInstance().login(String.valueOf(userId), token, new LoginCallback(
                this, userId, nickname, loginTime, token
        ));

        // ConnectionKeeper starts as soon as the asynchronous login is requested, not when it
        // succeeds.
        ConnectionKeeper.start(getContext());
    }

    /**
     * Keeps the token as password so that retries and account switches can call login again with
     * the same arguments.
     */
    static class LoginCallback implements EMCallBack {
        final long userId;
        final String nickname;
        final long startTime;
        final String password;
        final IMManager manager;

        LoginCallback(IMManager manager, long userId, String nickname, long startTime, String password) {
            this.manager = manager;
            this.userId = userId;
            this.nickname = nickname;
            this.startTime = startTime;
            this.password = password;
        }

        @Override
        public void onSuccess() {
            manager.onLoginSuccess(userId, nickname);
            EventBus.getDefault().post(new EmptyMarker());
            // Resetting the count gives the next failure a retry again.
            manager.loginRetryCount = 0;
            // Leaves the short connection mode that clearSession and repeated authentication
            // failures turn on.
            ConnectionKeeper.shortConnectionMode = false;
            ImHelper.sendTipToGroup(EMClient.getInstance().getCurrentUser());
            //刷新聊天室
            ChatRoomManager.getInstance().refreshRooms(manager.getContext());
            ImHelper.syncNotDisturbConversations();
        }

        @Override
        public void onProgress(int i, String s) {

        }

        @Override
        public void onError(final int code, String message) {
            // Every failure is reported first; reportLoginResult skips the already-logged-in and
            // no-error codes.
            manager.reportLoginResult(userId, startTime, code, message);
            // Clearing the id here also lets the retry through switchAccount pass its same-user
            // check.
            manager.setCurrentUserId(0);

            //登录失败处理，一定次数的重试
            if(manager.loginRetryCount<manager.maxRetryCount&&code==200){
                manager.loginRetryCount++;
                manager.switchAccount(userId, password, nickname);
            }else if(manager.loginRetryCount < manager.maxRetryCount
                    &&(code == EMError.NETWORK_ERROR||code==201||code==300||code==302||code==301)){
                manager.loginRetryCount++;
                manager.handler.postDelayed(new RetryLoginRunnable(this), 10 * 1000);
            } else if(code==EMError.USER_AUTHENTICATION_FAILED) {
                if (!manager.authFailed) {
                    AnalyticsLogger.logEvent(manager.getContext(), "IM", "用户名密码不匹配", "", 1L);
                    ImHelper.refreshLogin(manager.getContext());
                    manager.authFailed=true;
                }else{
                    ConnectionKeeper.shortConnectionMode=true;
                }
            }else if(code==204){
                // Code 204 starts a user info fetch whose response is not used here.
                ImHelper.fetchUserInfo().subscribe(new Consumer<MResponse<RoleResult>>() {
                    @Override
                    public void accept(MResponse<RoleResult> response) throws Exception {
                    }
                });
            }
        }

        /**
         * Holds the whole callback so that the retry reuses its userId, token and nickname.
         */
        static class RetryLoginRunnable implements Runnable {
            final LoginCallback callback;
            RetryLoginRunnable(LoginCallback callback) { this.callback =callback; }
            @Override
            public void run() {
                callback.manager.login(callback.userId, callback.password, callback.nickname);
            }
        }
    }

    public void onUserSwitched(long userId) {
        DesignateCache.getInstance().loadUserDesignates(userId);
        ChatRoomManager.getInstance().syncRoomsAsync(getContext());
    }

    /**
     * 切换账号
     */
    final void switchAccount(final long userId, final String token, final String nickName) {
        // The same id as the current one means there is nothing to switch.
        if(userId== getCurrentUserId()) return;
        // login runs only after the SDK logout succeeds, by which point clearSession has reset the
        // id and retry count. A failed logout is dropped, so no login follows it.
        this.logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                login(userId, token, nickName);
            }
            @Override
            public void onError(int i, String s) {
            }
            @Override
            public void onProgress(int i, String s) {
            }
        });
    }

    @Override
    public void reconnect() {
        deleteConversation(getCurrentUserId());
    }

    @Override
    public void shareCard(ShareCard share, long userId, int chatType) {
        // The chatType int is used as an EMMessage.ChatType ordinal, so it must be a valid index.
        // The last argument tags the share kind: 1 here, 2 for games, 3 business cards, 4 group
        // cards and 5 voice live cards.
        ImHelper.sendCustomMessage(share,getContext().getString(ImResources.StringResources.im_share_card_game_tips),userId
                , EMMessage.ChatType.values()[chatType], 1);
    }

    @Override
    public void shareGame(WebGame game, long userId, int chatType) {
        ImHelper.sendCustomMessage(game, getContext().getString(ImResources.StringResources.im_share_card_game_tips), userId
                , EMMessage.ChatType.values()[chatType], 2);
    }

    @Override
    public void shareBusinessCard(BusinessCardShare card, long userId) {
        ImHelper.sendCustomMessage(card, getContext().getString(ImResources.StringResources.im_share_card_businesscard_tips), userId
                , EMMessage.ChatType.values()[card.chatTypeIndex], 3);
    }

    @Override
    public void shareGroupCard(GroupCardShare card, long userId) {
        ImHelper.sendCustomMessage(card, getContext().getString(ImResources.StringResources.im_share_card_group_tips), userId
                , EMMessage.ChatType.values()[card.chatTypeIndex], 4);
    }

    @Override
    public void shareVoiceLiveCard(VoiceLiveCard card, long userId) {
        ImHelper.sendCustomMessage(card, getContext().getString(ImResources.StringResources.im_voice_liveroom_tips), userId
                , EMMessage.ChatType.values()[card.chatTypeIndex], 5);
    }

    @Override
    public boolean isConnected() {
        return EMClient.getInstance().isConnected();
    }

    public void updatePushForGroups(List<String> groupIds, boolean isSilent) {
        try{
            // Failures are printed and swallowed; callers get no signal.
            EMClient.getInstance().pushManager().updatePushServiceForGroup(groupIds, isSilent);
        }catch (HyphenateException e){
            e.printStackTrace();
        }
    }

    /**
     * 退出登录，清除相关数据
     */
    @Override
    public void logout(){
        // With a null callback, a successful SDK logout only runs clearSession.
        logout(null);
    }

    @Override
    public void openSingleChat(Context context,long mUserId) {
        ChatActivity.start(mUserId, EMConversation.EMConversationType.Chat);
    }

    @Override
    public void openGroupChat(Context context,long mGroupId) {
        ChatActivity.start(mGroupId, EMConversation.EMConversationType.GroupChat);
    }

    @Override
    public void deleteConversation(long userId){
        String id= String.valueOf(userId);
        // The conversation is keyed by the decimal id, and the true flag also deletes its messages
        // before its notifications are cleared.
        EMClient.getInstance().chatManager().deleteConversation(id,true);
        EaseUiManager.getInstance().getNotifier().clearConversationNotifications(userId);
    }

    @Override
    public void startCall(CallRequest callRequest) {
        // Only callType 4 opens a video call; any other value opens a voice call.
        if(callRequest.callType==4){
            VideoCallActivity.startIncomingCall(callRequest.userId,callRequest.nickname);
        }else{
            VoiceCallActivity.startIncomingCall(callRequest.userId,callRequest.nickname);
        }
    }

    @Override
    public io.reactivex.Observable<MResponse> admitGroupMember(final MessageNotifyInfo<GroupNotifyAttr> info){
        // Returns null instead of an Observable when info or attr is missing, so callers must
        // check.
        if(info==null||info.attr==null) return null;
        QunUserAdmission admission=new QunUserAdmission(info.attr.groupid,info.attr.userid);
        // Status is set to 1 before the request is sent, and a failed response sets it back to 0.
        info.attr.status=1;
        return QunMemberCache.getInstance().admitUser(admission,null).doOnNext(new Consumer<MResponse>() {
            @Override
            public void accept(MResponse response) {
                // Codes 0 and 32006 both count as success. On success every attr field, status
                // included, is written back onto the stored message, which is then marked read.
                if (response.getCode()!=0&&response.getCode()!=32006) {
                    info.attr.status=0;
                }else{
                    String id=String.valueOf(info.conversationId);
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(id, EMConversation.EMConversationType.Chat);
                    EMMessage message = conversation.getMessage(info.messageId, false);
                    message.setAttribute("groupid", info.attr.groupid);
                    message.setAttribute("userid", info.attr.userid);
                    message.setAttribute("headurl", info.attr.headurl);
                    message.setAttribute("nickname", info.attr.nickname);
                    message.setAttribute("subcontent", info.attr.subcontent);
                    message.setAttribute("type", info.attr.type);
                    message.setAttribute("status", info.attr.status);
                    conversation.updateMessage(message);
                    conversation.markMessageAsRead(message.getMsgId());
                }
            }
        });
    }

    @Override
    public PageData<MessageNotifyInfo<GroupNotifyAttr>> getMessagePage(MessageNotifyInfo<GroupNotifyAttr> from,PageParam page) {
        long currentUser=getCurrentUserId();
        // The notices live in the single-chat conversation whose id is the current user's own id.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(String.valueOf(currentUser), EMConversation.EMConversationType.Chat);
        if(conversation==null||page==null) return null;
        // Opening any page marks all notices read and refreshes the unread count, even when the
        // method then returns null.
        conversation.markAllMessagesAsRead();
        refreshConversations();
        PageData<MessageNotifyInfo<GroupNotifyAttr>> result=new PageData<MessageNotifyInfo<GroupNotifyAttr>>();
        int count=conversation.getAllMsgCount();
        if(count<=0||page.pagesize<=0){
            result.isend=1;
        }else{
            // Ceiling division: 25 messages at pagesize 10 gives 25/10 = 2 with remainder 5, so 3
            // pages.
            int totalPage=count/page.pagesize;
            if(count%page.pagesize>0){
                totalPage++;
            }

            // With 3 pages, pageindex 2 gives isend 0, pageindex 3 gives isend 1 and pageindex 4
            // returns null.
            if(page.pageindex<totalPage){
                result.isend=0;
            }else if(page.pageindex==totalPage){
                result.isend=1;
            }else{
                result.isend=1;
                return null;
            }
        }
        int amount=page.pagesize;
        String start=null;
        EMMessage firstMessage=null;
        // First page: the anchor is the latest message from others, and one fewer message is
        // loaded because the anchor is added to the list below. Later pages start from the
        // caller's last message id.
        if(from==null){
            firstMessage=conversation.getLatestMessageFromOthers();
            start=firstMessage!=null?firstMessage.getMsgId():null;
            amount=amount-1;
        }else{
            start=from.messageId;
        }
        // With no anchor (no message from others, or a from without an id) the result is null.
        if(start==null) return null;
        List<EMMessage> messages= conversation.loadMoreMsgFromDB(start,amount);
        List<MessageNotifyInfo<GroupNotifyAttr>> datalist=null;
        if(messages!=null&&!messages.isEmpty()){
            datalist=new ArrayList<MessageNotifyInfo<GroupNotifyAttr>>();
            result.list=datalist;
            for(EMMessage message:messages){
                MessageNotifyInfo<GroupNotifyAttr> notify=toMessageNotifyInfo(message,currentUser);
                // Messages that fail conversion are dropped, so a page can hold fewer items than
                // requested.
                if(notify!=null){
                     // Inserting each at index 0 reverses the loaded order; the anchor is later
                     // put in front of them all.
                     datalist.add(0,notify);
                }
            }
        }
        if(from==null&&firstMessage!=null){
            if(datalist==null){
                datalist=new ArrayList<MessageNotifyInfo<GroupNotifyAttr>>();
                result.list=datalist;
            }
            MessageNotifyInfo<GroupNotifyAttr> notify=toMessageNotifyInfo(firstMessage,currentUser);
            if(notify!=null){
                datalist.add(0,notify);
            }
        }
        return result;
    }

    /**
     * Any failure, such as a non-text body or a non-numeric sender or receiver id, returns null
     * instead of throwing. Missing attributes fall back to 0 for ids, null for strings, -1 for
     * type and 0 for status.
     */
    private MessageNotifyInfo<GroupNotifyAttr> toMessageNotifyInfo(EMMessage message,long currentUser){
        MessageNotifyInfo<GroupNotifyAttr> notify=null;
        try{
            notify = new MessageNotifyInfo<>();
            // conversationId is the current user, which matches the conversation the notices are
            // read from.
            notify.conversationId = currentUser;
            notify.messageId = message.getMsgId();
            notify.message=((EMTextMessageBody) message.getBody()).getMessage();
            EMMessage.ChatType type = message.getChatType();
            notify.chatType = type.ordinal();
            notify.messageType = message.getType().ordinal();
            notify.receiverId = Long.valueOf(message.getTo());
            notify.senderId = Long.valueOf(message.getFrom());
            notify.time = message.getMsgTime();
            //query extension properties
            GroupNotifyAttr attr = new GroupNotifyAttr();
            notify.attr = attr;
            attr.groupid = message.getLongAttribute("groupid",0);
            attr.userid = message.getLongAttribute("userid",0);
            attr.headurl = message.getStringAttribute("headurl",null);
            attr.nickname = message.getStringAttribute("nickname",null);
            attr.subcontent = message.getStringAttribute("subcontent",null);
            attr.type = message.getIntAttribute("type",-1);
            attr.status = message.getIntAttribute("status",0);
        }catch (Exception e){
            e.printStackTrace();
            notify=null;
        }
        return notify;
    }

    @Override
    public String compressLogs(){
        try {
            // Returns the SDK's result, or null when the SDK throws.
            return EMClient.getInstance().compressLogs();
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 刷新会话列表未读数量气泡数量。
     */
    @Override
    public void refreshConversations() {
        ImHelper.refreshUnreadCount();
    }

    /**
     * Maps the loaded conversations to their contact users (single chats) and group entries (group chats).
     */
    @Override
    public Flowable<List> loadConversationContacts() {
        Flowable<List<EMBase<EMAConversation>>> source = ConversationLoader.loadConversations();
        // A null source gives a null Flowable, not an empty one.
        if (source != null) {
            return source.flatMap(new Function<List<EMBase<EMAConversation>>, Publisher<List>>() {
                @Override
                public Publisher<List> apply(List<EMBase<EMAConversation>> conversations) {
                    List targets = new ArrayList<>();
                    if (conversations != null && !conversations.isEmpty()) {
                        for (EMBase<EMAConversation> base : conversations) {
                            if (base instanceof EMConversation) {
                                EMConversation conversation = (EMConversation) base;
                                // Conversation ids are parsed as longs. A non-numeric id throws,
                                // and onErrorReturn then replaces the whole batch with an empty
                                // list.
                                long id = Long.valueOf(conversation.conversationId());
                                if (conversation.getType() == EMConversation.EMConversationType.Chat) {
                                    WelretraContactUser user = ContactsManager.getInstance().getContactUser(id);
                                    if (user != null) {
                                        targets.add(user);
                                    }
                                    // A single chat without a known contact is skipped, and
                                    // continue avoids the group check.
                                    continue;
                                }
                                if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                                    QunEntry entry = ImHelper.getQunEntry(id);
                                    if (entry != null) {
                                        targets.add(entry);
                                    }
                                }
                            }
                        }
                    }
                    // Conversations of other types, or groups without an entry, add nothing to the
                    // list.
                    return Flowable.just(targets);
                }
            }).onErrorReturn(new Function<Throwable, List>() {
                @Override
                public List apply(Throwable e) {
                    return new ArrayList<>();
                }
            });
        }
        return null;
    }

    @Override
    public void openLiveRoom(long liveRoomId) {
        // Taps that come too close together are ignored.
        if(FastClickUtils.isFastClick()) return;
        // Without an IM connection it asks for a login refresh instead of opening the room.
        if(!EMClient.getInstance().isConnected()){
            ImHelper.refreshLogin(getContext());
            return;
        }
        // If the floating window already holds this room, that window is brought to front, and the
        // join screen launches only when this fails. A stored id of 0 or below never matches, so
        // the join screen opens.
        if(LiveFloatingWindow.liveRoomId>0&&LiveFloatingWindow.liveRoomId==liveRoomId){
            if(!LiveFloatingWindow.getInstance().bringVoiceLiveToFront(getContext())){
                JoinLiveRoomActivity.launch(liveRoomId);
            }
        }else {
            JoinLiveRoomActivity.launch(liveRoomId);
        }
    }

    @Override
    public void openVoiceLiveRoom(long liveId) {
        // Same fast-click and connection checks as openLiveRoom, but there is no floating-window
        // reuse.
        if(FastClickUtils.isFastClick()) return;
        if(!EMClient.getInstance().isConnected()){
            ImHelper.refreshLogin(getContext());
            return;
        }
        VoiceLiveActivity.launch(liveId);
    }

    @Override
    public void clearData() {
        // Leaves the SDK session untouched; only contacts and the IM cache are cleared.
        ContactsManager.getInstance().clear();
        ImCacheUtils.clearCache(getContext());
    }

    private void setAutoLogin(boolean v){
        // Changes the option on the live SDK instance, which login reads back through
        // getOptions().
        EMClient.getInstance().getOptions().setAutoLogin(v);
    }

    /**
     * 登出当前用户
     * @param callback
     */
    public void logout(final EMCallBack callback){
        // clearSession runs only on logout success. The callback may be null, as it is from
        // logout().
        EMClient.getInstance().logout(autoLogin,new EMCallBack() {
            @Override
            public void onError(int i, String s) {
                // On failure, session state is left as it is; only the caller is told.
                Log.e("环信登出失败","======");
                if(callback!=null){
                    callback.onError(i,s);
                }
            }

            @Override
            public void onProgress(int i, String s) {
                if(callback!=null){
                    callback.onProgress(i,s);
                }
            }

            @Override
            public void onSuccess() {
                // State is cleared before the caller's onSuccess, so switchAccount's login sees
                // currentUserId 0 and a reset retry count.
                clearSession();
                Log.e("环信登出成功","======");
                if(callback!=null){
                    callback.onSuccess();
                }
            }
        });
    }
    final void reportLoginResult(long userId,long loginTime,int code,String message){
        if(code!=EMError.USER_ALREADY_LOGIN&&code!=EMError.EM_NO_ERROR){
            long eventType;
            // The event type depends on connectivity at report time, not at login: 100001 when
            // connected, otherwise 100003.
            if(ImHelper.isNetworkConnected()){
                eventType=100001L;
            }else{
                eventType=100003L;
            }
            if(sessionId==null){
                sessionId=AnalyticsEvent.getRandomUUID();
            }
            // Whole seconds, truncated: a failure 2.9 s after the start reports 2.
            long duration=(System.currentTimeMillis()-loginTime)/1000;
            ImLoginAbnormalEventData data=AnalyticsEvent.newLoginAbnormalEvent(getContext(),sessionId,userId,duration,code,message);
            AnalyticsApiKt.imLogin(getContext(),data,eventType);
        }
    }

    /**
     * Shared by the reuse path in login and by a successful SDK login.
     */
    private void onLoginSuccess(long userId, String nickName){
        registerConnectionListener();
        setCurrentUserId(userId);
        setAutoLogin(true);
        EMClient.getInstance().pushManager().updatePushNickname(nickName);

        // Groups and conversations load in a task posted to the main looper, so this happens on
        // the main thread after the method returns, whatever thread the SDK callback used.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().groupManager().loadAllGroups();
                //加载所有会话到内存
                EMClient.getInstance().chatManager().loadAllConversations();
                refreshConversations();
                ContactsManager.getInstance().postConversationFreshEvent();
                Logger.info("EaseSDK","login IM success ！");
            }
        });
        // Runs at once, before the posted loading task.
        ImCacheUtils.clearCache(getContext());
    }
}
