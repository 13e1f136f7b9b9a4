/*
 * Holds the process-wide app state: server addresses, the logged-in user and user info, the
 * per-user data store handle, language, theme and analytics. Every static getter first reads its
 * cached field and only then falls back to values kept through PrefUtils, so the fields and stored
 * preferences act as one shared store. onCreate runs first: it sets the instance, builds the URLs,
 * sets up the SDKs, applies the saved language and starts the registration service. Login state
 * flows through saveCurrentUser and saveUserInfo and is wiped by clearAccountData, which logout
 * calls after its server request is queued.
 */
package com.welretra.radella;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.IntentCompat;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.i_2;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.welretra.radella.gcm.RegistrationIntentService;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.bean.CooperatorBean;
import com.welretra.radella.model.bean.FriendsBean;
import com.welretra.radella.model.bean.UserBean;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.manager.BlockManager;
import com.welretra.radella.model.db.DatabaseMigration;
import com.welretra.radella.model.db.FriendRequestHandler;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.ui.FunctionActivity;
import com.welretra.radella.ui.common.ReadPointTags;
import com.welretra.radella.ui.authorize.LoginActivity;
import com.welretra.radella.utils.PrefUtils;
import com.welretra.radella.utils.ThemeUtils;
import com.welretra.radella.utils.log.LogUtils;
import com.tendcloud.tenddata.TCAgent;

import io.fabric.sdk.android.Fabric;
import io.realm.ab;
import io.realm.af;

import java.util.Locale;

public class RadellaApplication extends MultiDexApplication {

    /**
     * These fixed addresses are defaults; code outside initUrls can still read them, but the
     * apiBaseUrl, uploadBaseUrl and imageBaseUrl fields that initUrls builds are the active ones.
     */
    public static String serverUrl = "http://server.app.example:8080";
    public static String serverIp = "203.0.113.10";
    public static String backupServerUrl = "http://203.0.113.20:8080";
    public static String backupServerIp = "203.0.113.20";

    public static String localServerUrl = "http://192.168.0.22:8080";

    public static String backupUploadUrl = "http://203.0.113.20:9090";
    public static String backupHostUrl = "http://203.0.113.20";

    public static String uploadUrl = "http://upload.app.example:9090";
    public static String	altServerIp = "203.0.113.30";

    public static String uploadHost = "http://upload.app.example";

    public static String apiBaseUrl = serverUrl;

    public static String uploadBaseUrl = uploadUrl;
    public static String  imageBaseUrl = uploadHost;
    public static String mediaServerUrl = "http://203.0.113.20:8000";
    public static String mediaUploadUrl = "http://upload.app.example:8000";
    public static String imageUploadUrl = mediaUploadUrl;
    /**
     * These three start equal to the default relative paths and become absolute once initUrls
     * prefixes them with imageBaseUrl, while the default* fields keep the relative form so the
     * prefix can be rebuilt.
     */
    public static  String maleAvatarPath ="/avatars/male.jpg";
    public static  String femaleAvatarPath = "/avatars/female.jpg";
    public static String alienAvatarUrl =  "/avatars/alien.jpg";
   public static String defaultMaleAvatarPath ="/avatars/male.jpg";
    public static String defaultFemaleAvatarPath = "/avatars/female.jpg";
    public static String defaultAlienAvatarPath= "/avatars/alien.jpg";
    public static RadellaApplication instance = null;
    public static String loginToken;
    public static String loginIdentity;
    public static CooperatorBean cooperator;
    private static String country;
    private Tracker tracker;
    private static UserBean currentUser = null;
    private static UserInfoBean currentUserInfo = null;
    private static String identityId = null;
    private static af realm = null;
    private static String gcmToken = null;
    /**
     * Written by setThemeResId, but getThemeResId works its result out from the user info instead
     * of returning this field.
     */
    private int themeResId = R.style.DefaultTheme;
    private String language = null;
    public static String getGcmToken() {
        LogUtils.log(" app gcmToken-->>"+gcmToken);
        return gcmToken;
    }

    public static void setGcmToken(String gcmToken) {
        RadellaApplication.gcmToken = gcmToken;
    }

    /**
     * A null info is still passed to PrefUtils, but identityId is then left as it was, so
     * clearAccountData resets it separately.
     */
    public static void saveUserInfo(UserInfoBean info) {
        currentUserInfo = info;
        PrefUtils.saveUserInfo(currentUserInfo);
        if (currentUserInfo != null)
            identityId = currentUserInfo.getId();
    }

    /**
     * Only a non-null result is cached, so while nothing is stored each call reads PrefUtils
     * again.
     */
    public static UserInfoBean getUserInfo() {
        if (currentUserInfo != null) {
            return currentUserInfo;
        } else {
            currentUserInfo = PrefUtils.loadUserInfo();
            return currentUserInfo;
        }
    }

    /**
     * The logout request is only queued and its result is ignored; local data is cleared and the
     * login screen opened at once, without waiting for the server.
     */
    public void logout() {
        // tell the server only when a token is present
        if (getCurrentUser() != null && !TextUtils.isEmpty(getCurrentUser().getToken())) {
            ApiService2.getInstance().logout(getCurrentUser().getToken())
                    .enqueue(new ApiCallback<Void>() {
                        @Override
                        public void onFailure(String error) {

                        }

                        @Override
                        public void onSuccess(Void data) {

                        }
                    });
        }
        clearAccountData();
        LoginActivity.start(getInstance());
    }

    public void clearAccountData() {
        try {
            // Wrapped so that a failing reset cannot stop the rest of the account data from being
            // cleared.
            BlockManager.getInstance().reset(true, null);
        } catch (Exception e) {

            e.printStackTrace();
        }

        com.facebook.login.f.a().b();
        saveCurrentUser(getInstance(), null);
        saveUserInfo(null);
        identityId = null;
        getInstance().setThemeResId(ThemeUtils.getDefaultTheme());
        PrefUtils.clearUserData();
        ReadPointTags.clear(getInstance());
    }

    public void logoutFromSession() {
        logout();
    }

    @Override public void onCreate() {
        super.onCreate();
        LogUtils.log("gcmToken-->>app onCreate");
        // Set before any other step, because later calls in this method go through getInstance and
        // must get this object.
        instance = this;
        // Read before applyLocale runs, so the cached country is the device's own and not that of
        // the locale chosen in the app.
        country = Locale.getDefault().getCountry();
        // Must run before any request is built, since it fills the base URLs from stored or
        // default addresses.
        initUrls();
        ab.c(new af.a_2(this).a("contact").a(9L).a(new DatabaseMigration()).a());
        FacebookSdk.a(getApplicationContext());
        try {
            AppEventsLogger.a(this);
        } catch (Exception e) {

            e.printStackTrace();
        }

        BlockManager.getInstance().init(this);
        applyLocale(getInstance().getLanguage());

        try {
            com.facebook.accountkit.a_2.a(getApplicationContext());
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Registers the listener that keeps foregroundActivityCount for isForeground.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        Fabric.with(this, new Crashlytics());

        startService(new Intent(this, RegistrationIntentService.class));


        // Turns off this SDK's logging and its reporting of uncaught exceptions.
        TCAgent.LOG_ON=false;

        TCAgent.init(this);
        TCAgent.setReportUncaughtExceptions(false);
    }

    public static void initUrls() {
        String ip = PrefUtils.getServerIp();
        String imageIp = PrefUtils.getImageServerIp();
        if (TextUtils.isEmpty(ip) && TextUtils.isEmpty(imageIp)) {
            ip = serverIp;
            imageIp = RadellaApplication.altServerIp;
        }
        apiBaseUrl = "http://" + ip + ":8080";
        uploadBaseUrl = "http://" + imageIp + ":9090";
        imageBaseUrl = "http://" + imageIp + ":80";
        Log.d("RadellaApplication","initUrl BASIC_IMAGE_URL_WITHOUT_PORT: ip-->>"+imageBaseUrl);
        RadellaApplication.alienAvatarUrl =   imageBaseUrl+RadellaApplication.defaultAlienAvatarPath;
        RadellaApplication.maleAvatarPath =  imageBaseUrl+RadellaApplication.defaultMaleAvatarPath ;
        RadellaApplication.femaleAvatarPath =  imageBaseUrl+RadellaApplication.defaultFemaleAvatarPath;

    }

    /**
     * Computed once per process and kept afterwards, so later locale changes do not alter it.
     */
    public static String getCountry2() {
        if (country != null) {

            return country;
        }
        country = Locale.getDefault().getCountry();
        return country;
    }

    public static RadellaApplication getInstance() {
        if (instance == null) {
            instance = new RadellaApplication();
        }
        return instance;
    }

    /**
     * Each call works out the style from the stored user's theme colour and falls back to
     * DefaultTheme when no user info exists.
     */
    public int getThemeResId() {

        UserInfoBean info = getUserInfo();
        if (info != null) {
            return ThemeUtils.getThemeStyle(info.getThemeColor(), this);
        }
        return R.style.DefaultTheme;
    }

    public void setThemeResId(int themeResId) {
        this.themeResId = themeResId;
    }

    /**
     * Only a non-null value is cached, so when no language has been saved PrefUtils is asked again
     * on each call.
     */
    public String getLanguage() {
        if (language == null) {
            language = PrefUtils.getLanguage();
        }
        return language;
    }

    public void setLanguage(String language) {
        PrefUtils.saveLanguage(language);

        this.language = language;
        applyLocale(language);
    }

    /**
     * Only the string matching R.string.arabic selects Arabic; any other value gives English. The
     * default locale and the base context's configuration, including layout direction, are both
     * updated so right-to-left layouts follow the language.
     */
    public void applyLocale(String lang) {
        Configuration config = getResources().getConfiguration();
        if (lang.equals(getString(R.string.arabic))) {
            Locale locale = new Locale("ar");
            Locale.setDefault(locale);
            config.locale = locale;
        } else {
            Locale.setDefault(Locale.ENGLISH);
            config.locale = Locale.ENGLISH;
        }
        getBaseContext().getResources()
                .updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        getBaseContext().getResources().getConfiguration().setLayoutDirection(config.locale);
    }

    public static UserBean getCurrentUser() {
        if (currentUser == null) {
            currentUser = RadellaApplication.loadCurrentUser(getInstance());
        }
        return currentUser;
    }

    /**
     * Loads the user from preferences only when none is cached; the identity id then comes from
     * the user info if one exists, otherwise from the user.
     */
    public static UserBean loadCurrentUser(Context context) {

        if (currentUser == null) {
            currentUser = PrefUtils.loadUser();
            UserInfoBean info = getUserInfo();

            if (info != null) {
                identityId = info.getId();
            }
        }

        if (currentUser != null && identityId == null) {
            identityId = currentUser.getIdentityId();
        }
        return currentUser;
    }

    /**
     * Passing null logs out locally: the stored user is cleared and identityId and the data store
     * handle are left alone. A non-null user sets both from its own fields.
     */
    public static void saveCurrentUser(Context context, UserBean user) {

        currentUser = user;
        PrefUtils.saveUser(user);

        if (user != null) {
            identityId = user.getIdentityId();
            initRealm(user.getId());
        }
    }

    /**
     * Order matters: a non-empty cached id is returned at once; otherwise the id comes from the
     * cached or freshly loaded user, and the user info id, when present, replaces it.
     */
    public static String getIdentityId() {

        if (!TextUtils.isEmpty(identityId)) {
            return identityId;
        }
        // not cached yet: take it from the user, then from the stored user info
        if (currentUser != null) {
            identityId = currentUser.getIdentityId();
        }

        if (currentUser == null) {

            currentUser = PrefUtils.loadUser();

            if (currentUser != null) {
                identityId = currentUser.getIdentityId();
            }
        }

        if (getUserInfo() != null) {
            identityId = getUserInfo().getId();
        }
        return identityId;
    }

    public static void initRealm(String name) {

        // The store file is named after the user id, so each account keeps its own file, for
        // example id 42 gives 42.realm.
        realm = new af.a_2(RadellaApplication.getInstance())
                .a(name + ".realm")
                .a(9L)
                .a(new DatabaseMigration())
                .a();
    }

    /**
     * Built lazily for the current user; returns null when no user is logged in.
     */
    public static ab getRealm() {

        if (realm == null && getCurrentUser() != null) {

            initRealm(getCurrentUser().getId());
        }

        if (realm != null) {
            return ab.b(realm);
        }
        return null;
    }

    public static void loadFriends(final String userId) {

        // An empty id sends no request; a failed request is ignored, and relationships are saved
        // only when the response contains them.
        if (!TextUtils.isEmpty(userId)) {
            ApiService2.getInstance().getFriends(userId).enqueue(new ApiCallback<FriendsBean>() {
                @Override
                public void onFailure(String s) {

                }

                @Override
                public void onSuccess(FriendsBean data) {

                    if (data == null) {
                        return;
                    }

                    if (data.get_embedded() != null && data.get_embedded().getRelationships() != null)
                        FriendRequestHandler.saveRelationships(data.get_embedded().getRelationships(), userId);
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Needed so that classes split across several dex files load on older Android versions.
        MultiDex.install(this);
    }

    /**
     * Counts FunctionActivity instances created and not yet destroyed; it is not tied to onStart
     * or onStop.
     */
    private int foregroundActivityCount = 0;

    /**
     * Synchronized so that concurrent first calls cannot create two trackers.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.tracker_config);
        }
        return tracker;
    }

    /**
     * Saves the new info first, so the relaunched screens read the new theme colour, then restarts
     * the task with FunctionActivity at its root, clearing the activities above it.
     */
    public void restartWithTheme(UserInfoBean userInfo) {

        saveUserInfo(userInfo);
        int themeResId = ThemeUtils.getThemeStyle(userInfo.getThemeColor(), this);
        getInstance().setThemeResId(themeResId);
        startActivity(IntentCompat.makeRestartActivityTask(
                new ComponentName(this, FunctionActivity.class)));
    }

    private ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {

        @Override public void onActivityStopped(Activity activity) {

        }

        @Override public void onActivityStarted(Activity activity) {

        }

        @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override public void onActivityResumed(Activity activity) {

        }

        @Override public void onActivityPaused(Activity activity) {

        }

        @Override public void onActivityDestroyed(Activity activity) {
            if (activity instanceof FunctionActivity) {
                foregroundActivityCount--;
                LogUtils.logWithTag("ActivityLifecycleCallbacks", "home destroy");
            }
        }

        @Override public void onActivityCreated(Activity activity, Bundle bundle) {
            if (activity instanceof FunctionActivity) {
                foregroundActivityCount++;
                LogUtils.logWithTag("ActivityLifecycleCallbacks", "home show");
            }
        }
    };

    /**
     * True while at least one FunctionActivity exists, even if it is not visible.
     */
    public boolean isForeground() {
        return foregroundActivityCount > 0;
    }

    @Override public void onLowMemory() {
        super.onLowMemory();
        // Both cleanup steps share one try block, so an exception in the first skips the gc
        // request and is only printed.
        try {
            i_2.b(this).a();
            Runtime.getRuntime().gc();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
