/*
 * Builds the app-wide services, hands them out through AppComponent, and listens to the session
 * manager and the database for user changes. onCreate first sets up logging, emoji fonts, the
 * startup locale, activity callbacks and Rx plumbing in every process. A secondary process then
 * returns early. Only the main process creates the database, config, uploader, analytics, session
 * and IM services, runs ProcessInitializer and probes Google Play services. Getters backed by
 * fields therefore return null in secondary processes. Database open and close callbacks keep
 * DbManager, PostPublishManager and QunMemberCache on the current user's database.
 */
package com.welretra.radella;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.provider.FontRequest;
import androidx.emoji.text.EmojiCompat;
import androidx.emoji.text.FontRequestEmojiCompatConfig;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.sytavik.accountkit.MenaAccountKit;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.analytics.AppAnalytics;
import com.sytavik.welretra.db.AppDataBase;
import com.sytavik.welretra.lib.AppInitializer;
import com.sytavik.welretra.lib.notification.NotificationChannels;
import com.sytavik.welretra.lib.startup.ProcessInitializer;
import com.sytavik.welretra.lib.ui.SimpleActivityLifecycleCallbacks;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.repository.ConfigRepository;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.background.PostPublishManager;
import com.welretra.radella.cache.DbManager;
import com.welretra.radella.common.AutoDisposeSetup;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.util.ChatSourceImpl;
import com.welretra.radella.util.Logger;
import com.welretra.radella.util.ProcessGuard;

import core.infra.app.AppComponent;
import core.infra.app.DbContext;
import app.network.api.ApiClient;
import app.network.api.ApiService;
import core.infra.app.api.ContactsSource;
import core.infra.app.api.IMController;
import app.network.api.MediaUploader;
import app.qun.QunMemberCache;
import app.userinfo.UserInfoCache;
import app.locale.LocaleManager;
import app.locale.LocaleManager2;
import app.locale.MomentPrefs;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.Locale;

public class WelretraApplication extends MultiDexApplication
        implements AppComponent, UserSessionManager.SessionListener, AppDataBase.DataBaseStateListener {

    /**
     * 手机品牌，例如：HUAWEI、xiaomi
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 手机厂商，例如：HUAWEI、xiaomi
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 设备名称，例如：HWSTK_HWPAR
     */
    public static String getDevice() {
        return Build.DEVICE;
    }

    /**
     * 型号，例如：STK-AL00
     */
    public static String getModel() {
        return Build.MODEL;
    }

    DbContext dbContext;
    /**
     * Captured once in onCreate and returned by locale(); later changes to the system locale do
     * not update it.
     */
    private Locale locale;
    AppDataBase database;
    AppAnalytics analytics;
    UserSessionManager sessionManager;
    ConfigRepository configRepository;

    MediaUploader mediaUploader;
    IMManager imManager;

    private void initCoreServices() {
        dbContext = new DbContext();
        database = new AppDataBase(dbContext);
        database.init(this);
        // The database is built on the shared DbContext and reports each user database opening and
        // closing to onAfterOpen and onBeforeClose here.
        database.setUserDataBaseStateListener(this);

        configRepository = new ConfigRepository(this);
        mediaUploader = new MediaUploader();
        mediaUploader.init(this);
        // ApiClient is initialized before UserInfoCache receives apiService(), which reads
        // ApiClient.getService().
        ApiClient.init(this);
        PostPublishManager.init(this);
        UserInfoCache.getInstance().init(database.getCommonDb().briefUserInfoDao(), apiService());
        analytics = new AppAnalytics();
        analytics.init(this);
    }

    private void initImManager() {
        imManager = IMManager.getInstance();
        imManager.initApp(this);
        // QunMemberCache gets the same api service here; its user database is set later, in
        // onAfterOpen.
        QunMemberCache.getInstance().init(this, apiService());
        imManager.setUiProvider(new ChatSourceImpl());
    }

    private void initAppServices() {
        // DbManager gets this component before initCoreServices opens any database.
        DbManager.setComponent(this);
        initCoreServices();
        initAccountRepository();
        initImManager();
        NotificationChannels.createChannels(this);
    }

    private void initRxErrorHandler() {
        // Errors reaching the global Rx handler are ignored
        RxJavaPlugins.setErrorHandler(throwable -> {
        });
    }

    private void initAccountRepository() {
        sessionManager = new UserSessionManager(this);
        // The listener is set before initialize, so any callback raised during initialization
        // reaches this class.
        sessionManager.setListener(this);

        sessionManager.initialize(this, LocaleManager.getSavedLanguage(this));
    }

    @Override
    public ContactsSource contactsSource() {
        return ContactsManager.getInstance();
    }

    @Override
    public void clearSession() {
        imController().logout();
        contactsSource().clear();
    }

    /**
     * The session manager reports a cleared user here; the session is cleared as above.
     */
    @Override
    public void onUserCleared() {
        clearSession();
    }

    @Override
    public UserSessionManager userSessionManager() {
        return sessionManager;
    }

    @Override
    public ConfigRepository configRepository() {
        return configRepository;
    }

    @Override
    public AppDataBase database() {
        return database;
    }

    @Override
    public AppAnalytics analytics() {
        return analytics;
    }

    @Override
    public MediaUploader mediaUploader() {
        return mediaUploader;
    }

    @Override
    public ApiService apiService() {
        // Not a field: each call reads ApiClient's current service.
        return ApiClient.getService();
    }

    @Override
    public IMController imController() {
        return imManager;
    }


    // Number of live WelretraActivity instances
    private int activityCount = 0;
    /**
     * True while at least one WelretraActivity has been created and not yet destroyed, even if it is
     * in the background.
     */
    @Override
    public boolean isAppVisible() {
        return activityCount > 0;
    }

    @Override
    public void onAfterOpen(long userId) {
        // Called by AppDataBase after a user's database opens; QunMemberCache is handed that
        // user's database.
        DbManager.notifyAfterOpen(userId);
        PostPublishManager.getInstance().onAfterOpen(userId);
        QunMemberCache.getInstance().setUser(database().getUserDb(), userId);
    }

    @Override
    public void onBeforeClose(long userId) {
        // Mirrors onAfterOpen: QunMemberCache gets null so it stops using the database that is
        // about to close.
        DbManager.notifyBeforeClose(userId);
        PostPublishManager.getInstance().onBeforeClose(userId);
        QunMemberCache.getInstance().setUser(null, userId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Called first so that the Logger calls below have a log path.
        Logger.initLogPath(this);



        Logger.error("手机参数","手机厂商："+getBrand());
        Logger.error("手机参数","手机型号："+getModel());
        Logger.error("手机参数","手机设备名："+getDevice());
        Logger.error("手机参数","手机厂商名："+getManufacturer());

            Logger.error("示例应用","000000000");



        // Requests the emoji font from the Google Play Services font provider, checked against the
        // certificate array; EmojiCompat then loads it.
        FontRequest request = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", "Noto Color Emoji Compat", R.array.com_google_android_gms_fonts_certs);
        EmojiCompat.init(new FontRequestEmojiCompatConfig(this, request));
        // From Android N the first entry of the user's locale list is used; older versions fall
        // back to Locale.getDefault().
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        registerActivityLifecycleCallbacks(new LocaleManager2(this));
        registerActivityLifecycleCallbacks(com.sytavik.welretra.lib.lifecycle.ActivityTracker.getInstance());
        // Ignored prefixes are the first two package segments of this app and of the account kit,
        // e.g. "com.welretra.radella" gives "com.welretra".
        LocaleManager2.getInstance()
                .addIgnoredPrefixes(getPackagePrefix(WelretraApplication.class, 2)
                        , getPackagePrefix(MenaAccountKit.class, 2))
                .setLocale(LocaleManager.getLocale(this));
        // Counts WelretraActivity instances from creation to destruction for isAppVisible;
        // lifecycle callbacks arrive on the main thread, so the counter has one writer thread.
        registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                // Exact class match, so subclasses of WelretraActivity are not counted.
                if (activity.getClass().equals(WelretraActivity.class)) {
                    activityCount++;
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                if (activity.getClass().equals(WelretraActivity.class)) {
                    activityCount--;
                }
            }
        });
        // These steps still run in every process, before the secondary-process check.
        AnalyticsLogger.init(this);
        initRxErrorHandler();
        AutoDisposeSetup.initAutoDispose();
        AppInitializer.init(this);
        // A secondary process stops here, so it never creates the shared services, runs
        // ProcessInitializer or initializes ads.
        if (ProcessGuard.isSecondaryProcess(this)) {
            return;
        } else {
            initAppServices();
            Logger.error("示例应用","aaaaaaaaaaaaa");
        }
        ProcessInitializer.init(this);
        Logger.error("示例应用","bbbbbbbbbbbbbb");
        Logger.error("示例应用","cccccccccccccc");




        // Only a SUCCESS result sets is_gms and initializes mobile ads with the app id resource;
        // any other status only logs, and is_gms is not written.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
                == ConnectionResult.SUCCESS) {
            Log.e("示例应用", "有GMs=======");

            Logger.error("示例应用", "支持谷歌服务gms");
            MomentPrefs.getInstance(this).put("is_gms",true);
            MobileAds.initialize(this, this.getString(R.string.admob_app_id));
        } else {

            Log.e("示例应用", "没有GMs=======");

            Logger.error("示例应用", "不支持谷歌服务gms ");

        }
    }

    // First "level" segments of the class's package name, dot-joined
    private static String getPackagePrefix(Class cls, int level) {
        if (level < 1 || cls == null) {
            return "";
        }
        String packageName = cls.getPackage().getName();
        String[] parts = packageName.split("\\.");
        // When level covers every segment, the whole name comes back; for example, level 3 on
        // com.welretra.radella returns it unchanged.
        if (level >= parts.length) {
            return packageName;
        }
        // For com.sytavik.accountkit with level 2, the loop builds "com.sytavik." and the trailing
        // dot is then deleted, giving com.sytavik.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < level; i++) {
            builder.append(parts[i]).append('.');
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    @Override
    public Locale locale() {
        return locale;
    }

    @Override
    public DbContext dbContext() {
        return dbContext;
    }

    /**
     * Called after each IM login in onUserUpdated, so ContactsManager is told the user id that
     * just logged in.
     */
    private void clearUserData(long userId) {
        ContactsManager.getInstance().onUserChanged(userId);
    }

    @Override
    public void onUserUpdated(RoleResult result) {
        // With a result, the IM id and password come from the role; without one, the current
        // session user logs in with empty credentials.
        long userId;
        String imId;
        String imPassword;
        if (result != null) {
            userId = result.role.id;
            imId = result.role.nickname;
            imPassword = result.role.easemobpassword;
        } else {
            userId = userSessionManager().getUserId();
            imId = "";
            imPassword = "";
        }
        // A null password becomes an empty string, so login never receives null.
        imPassword = TextUtils.isEmpty(imPassword) ? "" : imPassword;
        imController().login(userId, imPassword, imId);

        clearUserData(userId);
    }
}
