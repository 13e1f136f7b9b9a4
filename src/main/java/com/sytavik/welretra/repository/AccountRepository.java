/*
 * Wraps the account SDK's login flows in RxJava observables and, after each one, fetches the
 * user's role from the app server. Each SDK callback rebuilds a UserSession from the SDK's token
 * and user, then copies it into the shared LoginSession, userId and the ApiClient held in
 * sessionStore, under this object's lock. A login observable then passes through
 * roleRequestTransformer. That transformer calls the server only when the login code is 0, caches
 * a returned role as JSON per id, and falls back to that cache on failure. initAccountKit must run
 * first, since it creates sessionStore, which every sync and role request writes to.
 */
package com.sytavik.welretra.repository;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import app.network.api.ApiClient;
import app.network.api.ApiSchedulers;
import app.network.api.ApiService;
import app.network.GsonFactory;
import app.locale.LocalizedContexts;
import app.locale.ToastUtil;

import com.google.gson.Gson;
import com.sytavik.accountkit.MenaAccountKit;
import com.sytavik.accountkit.MenaAccountKitOptions;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.account.SessionToken;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.MenaUser;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.welretra.account.AccountHelper;
import com.sytavik.welretra.account.UserSession;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.protocol.model.RoleParam;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class AccountRepository {
    /**
     * Null until initAccountKit runs, so session syncs, language updates and role requests must
     * wait for it.
     */
    private ApiClient<ApiService> sessionStore;
    private Context appContext;

    /**
     * Id used to look up the cached role and stored token in the fallback path; it stays
     * Long.MAX_VALUE until a sync parses the SDK uid or storeSession or storeToken sets it.
     */
    private long userId = Long.MAX_VALUE;
    private boolean initialized = false;
    /**
     * Shared mutable session; written only inside synchronized methods and handed out through
     * getSession's copy.
     */
    private LoginSession session;
    /**
     * Built lazily by the first cache read or write and then reused.
     */
    private Gson gson = null;
    private Context roleContext;

    /**
     * token starts as an empty string rather than null, and storeAccountInfo resets it to "" when
     * the SDK has no token.
     */
    public static class LoginSession
    {
        public SessionToken account;
        public String token = "";
    }

    /**
     * Keeps only the application context, so the repository holds no reference to an activity.
     */
    public AccountRepository(Context applicationContext) {
        appContext = applicationContext.getApplicationContext();
        session = new LoginSession();
    }

    public boolean isLogin() {
        return MenaAccountKit.isLogin();
    }

    /**
     * Emits one MResponse with the SDK's code and message. syncAccountInfo runs before the
     * disposal check, so the session is stored even when the subscriber has already gone.
     */
    private Observable<MResponse<?>> guestLogin(final Activity activity) {
        return Observable.create((ObservableOnSubscribe<MResponse<?>>) emitter -> MenaAccountKit.guestLogin(activity, (code, message, user) -> {
            syncAccountInfo();
            if (emitter.isDisposed()) {
                return;
            }
            emitter.onNext(new MResponse<>(code, message, null));
            emitter.onComplete();
        })).subscribeOn(Schedulers.io());
    }

    /**
     * A null from buildAccountInfo, meaning no SDK token, clears the stored session instead of
     * updating it.
     */
    private UserSession syncAccountInfo() {
        UserSession ai = buildAccountInfo();
        storeAccountInfo(ai);

        return ai;
    }

    /**
     * Observable.just evaluates its argument at once, so the login flag is read when this method
     * is called, and every subscription gets that same value.
     */
    public Observable<Boolean> observeLoginState() {
        return Observable.just(MenaAccountKit.isLogin()).subscribeOn(Schedulers.io());
    }

    public void destroySession() {
        AccountKitClient.clearToken();
    }

    /**
     * An id of -1 is sent to the SDK as an empty string and any other id as its decimal text, for
     * example 42 becomes "42". As in guestLogin, the session is synced before the disposal check.
     */
    private Observable<MResponse<?>> silentLogin(final long userId) {
        return Observable.create((ObservableOnSubscribe<MResponse<?>>) emitter -> MenaAccountKit.silenceAutoLogin(userId == -1 ? "" : Long.toString(userId), (code, message, user) -> {
            syncAccountInfo();

            if (emitter.isDisposed()) {
                return;
            }
            emitter.onNext(new MResponse<>(code, message, null));
            emitter.onComplete();
        })).subscribeOn(Schedulers.io());
    }

    /**
     * Reads the JSON that cacheRole stored under the given id. Returns null when nothing is stored
     * or parsing fails, and the fallback then keeps the server's error result.
     */
    private Role loadCachedRole(Context context, long userId) {
        try {
            if (gson == null) {
                gson = GsonFactory.createGsonBuilder().create();
            }
            String json = PreferenceStore.getString(context, userId, ROLE_KEY, JSON_KEY);
            if (TextUtils.isEmpty(json)) return null;
            return gson.fromJson(json, Role.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * languageCode 1 maps to SDK language 2 and every other code to 1, the same mapping
     * updateLanguage uses. The SDK is initialised before sessionStore is created, and both must
     * exist before any login.
     */
    public void initAccountKit(Context context, int languageCode) {

        MenaAccountKitOptions options = new MenaAccountKitOptions();

        options.setAppId(context.getString(com.sytavik.welretra.repository.res.R.string.account_skd_app_id));
        options.setAppKey(context.getString(com.sytavik.welretra.repository.res.R.string.account_skd_app_key));
        options.setDebugMode(false);
        if (languageCode == 1)
            options.setLanguage(2);
        else
            options.setLanguage(1);

        options.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        MenaAccountKit.init(context, options);

        sessionStore = ApiClient.createManager();
    }

    /**
     * Requires initAccountKit to have run, since sessionStore is dereferenced here.
     */
    public void updateLanguage(int languageCode) {
        MenaAccountKit.updateLanguage(languageCode == 1 ? 2 : 1);
        sessionStore.setLanguage(languageCode);
    }

    /**
     * Subscribes on the main thread, where the SDK is called with the activity, then observes on
     * io so syncAccountInfo runs off the main thread. Unlike guestLogin, the sync sits in map, so
     * it runs only if the response was emitted, that is, only when the subscriber was not
     * disposed.
     */
    private Observable<MResponse<?>> login(final Activity activity) {
        return Observable.create((ObservableOnSubscribe<MResponse<?>>) emitter -> MenaAccountKit.login(activity, MenaAccountKit.LOIN_FLAG_UI_MANUAL, (code, message, user) -> {
            if (emitter.isDisposed()) {
                return;
            }
            MResponse<Object> response = new MResponse<>();
            response.setCode(code);
            response.setMessage(message);
            emitter.onNext(response);
            emitter.onComplete();
        })).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(response -> {
                    syncAccountInfo();
                    return response;
                });
    }

    public Observable<MResponse<Role>> loginAndFetchRole(Activity activity) {
        return login(activity)
                .compose(roleFetchTransformer(activity.getApplicationContext()));
    }

    /**
     * The silent login runs first, and the role is requested only when it reports code 0.
     */
    public Observable<MResponse<Role>> fetchRole(Context context, long userId) {
        return silentLogin(userId)
                .compose(roleFetchTransformer(context));
    }

    /**
     * Passes the activity itself into the role transformer, which uses it for the request
     * parameters, cached-role reads and token lookup.
     */
    public Observable<MResponse<Role>> guestLoginAndFetchRole(final Activity activity) {
        return guestLogin(activity)
                .compose(roleFetchTransformer(activity));
    }

    /**
     * Emits one response right after calling the SDK logout; no SDK result is awaited.
     */
    public Observable<MResponse<?>> logout(final Context context) {
        return Observable.create((ObservableOnSubscribe<MResponse<?>>) emitter -> {
            MenaAccountKit.logout(context.getApplicationContext());
            emitter.onNext(MResponse.ofMessage("", ApiSchedulers.EMPTY));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The nickname argument is the value stored as the session token. With no account, only the
     * token and id are replaced; with one, the account is replaced too. The role request then uses
     * the newUser and silent flags, and newUser true returns a failed result without the
     * cached-role fallback.
     */
    public Observable<MResponse<Role>> applyLoginResult(final long uid, Context context, final SessionToken account, String nickname, boolean newUser, boolean silent) {
        return Observable.just(nickname).flatMap(new Function<String, ObservableSource<MResponse<Role>>>() {
            @Override
            public ObservableSource<MResponse<Role>> apply(String token) {
                if (account == null) {
                    storeToken(uid, token);
                } else {
                    storeSession(uid, account, token);
                }
                return Observable.just(MResponse.ofMessage("", ApiSchedulers.EMPTY)).compose(roleRequestTransformer(context, newUser, silent));
            }
        });
    }

    /**
     * Copies the current field references under the same lock the writers use, so a caller never
     * sees an account and token from two different updates.
     */
    public synchronized LoginSession getSession() {
        LoginSession session = new LoginSession();
        session.account = this.session.account;
        session.token = this.session.token;
        return session;
    }

    /**
     * Maps the account page's result code. 0 triggers a role request, -2000 and -1000 pass through
     * with the page's message, and any other code becomes -1001.
     */
    public Observable<MResponse<Role>> showAccountAndFetchRole(final Activity activity) {
        return showAccountPage(activity)
                .observeOn(Schedulers.io())
                .flatMap(new Function<MResponse<?>, ObservableSource<MResponse<Role>>>() {
            @Override
            public ObservableSource<MResponse<Role>> apply(final MResponse<?> result) {
                switch (result.getCode()) {
                    case 0: {
                        MResponse<Role> empty = MResponse.ofMessage(result.getMessage(),null);
                        return Observable.just(empty)
                                .compose(roleFetchTransformer(activity.getApplicationContext()))
                                .map(new Function<MResponse<Role>, MResponse<Role>>() {
                                    @Override
                                    public MResponse<Role> apply(MResponse<Role> r) {
                                        // When the role request fails, the user is shown the
                                        // account page's message rather than the role error, and
                                        // the code becomes -1001, as in the default branch.
                                        if (r.getCode() == 0) {
                                            return r;
                                        } else {
                                            ToastUtil.showToast(activity, result.getMessage());
                                            return MResponse.of(-1001, result.getMessage());
                                        }
                                    }
                        });
                    }
                    case -2000: {
                        return Observable.just(MResponse.<Role>of(-2000, result.getMessage()));
                    }
                    case -1000: {
                        return Observable.just(MResponse.<Role>of(-1000, result.getMessage()));
                    }
                    default:
                        return Observable.just(MResponse.<Role>of(-1001, result.getMessage()));
                }
            }
        });
    }

    public boolean isGuest(long uid) {
        return MenaAccountKit.isGuest(uid);
    }

    public boolean hasRecord() {
        return MenaAccountKit.existRecord();
    }

    /**
     * Subscribes on the main thread, where the SDK is called with the activity. Every callback
     * syncs the session before checking for disposal.
     */
    private Observable<MResponse<?>> showAccountPage(final Activity activity) {
        return Observable.create(new ObservableOnSubscribe<MResponse<?>>() {
            @Override
            public void subscribe(final ObservableEmitter<MResponse<?>> emitter) {
                MenaAccountKit.showMineAccount(activity, new Callback<Nothing>() {
                    @Override
                    public void onResult(int code, String msg, Nothing nothing) {
                        syncAccountInfo();
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onNext(new MResponse<>(code, msg, null));
                        emitter.onComplete();
                    }
                });
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns null when the SDK has no token. nickname is filled from AccountHelper.getUid() and
     * later becomes LoginSession.token and the ApiClient session's second value.
     */
    private UserSession buildAccountInfo() {
        SessionToken acc = AccountKitClient.getToken();
        if (null == acc) return null;

        MenaUser user = MenaAccountKit.getUser();
        UserSession account = new UserSession();

        account.user = user;
        account.profile = acc;
        account.nickname = AccountHelper.getUid();
        return account;
    }

    /**
     * A null account clears both the shared session and the ApiClient session. Otherwise userId
     * changes only when the token is non-empty and the SDK user exists. An unparsable uid is
     * printed and keeps the previous userId, for example Long.MAX_VALUE before any login.
     */
    private synchronized void storeAccountInfo(UserSession account)
    {
        LoginSession storeSession = session;
        if (account == null) {
            storeSession.account = null;
            storeSession.token = "";
            sessionStore.setSession((SessionToken)null, "");
        } else {
            storeSession.account = account.profile;
            storeSession.token = account.nickname;
            if (!TextUtils.isEmpty(storeSession.token) && account.user != null) {
                try {
                    userId = Long.parseLong(account.user.getUid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sessionStore.setSession(account.profile, account.nickname);
        }
    }

    private synchronized void storeSession(long id, SessionToken account, String token)
    {
        LoginSession storeSession = session;
        storeSession.account = account;
        storeSession.token = token;
        userId = id;
        sessionStore.setToken(token);
    }

    /**
     * Unlike storeSession, this leaves the stored account reference as it was.
     */
    private synchronized void storeToken(long id, String token)
    {
        session.token = token;
        userId = id;
        sessionStore.setToken(token);
    }

    /**
     * Uses newUser false and silent false, so a failure may fall back to the cached role.
     */
    private ObservableTransformer<MResponse<?>, MResponse<Role>> roleFetchTransformer(Context context) {
        return roleRequestTransformer(context, false, false);
    }

    /**
     * Code 0 from upstream triggers the server request, whose errors become code -1 with the
     * localized connection-error text. Any other code is copied into a Role-typed response with no
     * data. The map after that replaces a non-zero result with the cached role, but only when
     * newUser is false, a role is cached for userId and UserSessionManager still holds a token for
     * that id. Example: login gives 0, the request throws, the result becomes -1, a cached role
     * and a token exist, so a "success" response carrying the cached role is emitted.
     */
    private ObservableTransformer<MResponse<?>, MResponse<Role>> roleRequestTransformer(final Context context, final boolean newUser, final boolean silent) {
        return new ObservableTransformer<MResponse<?>, MResponse<Role>>()
        {
            @Override
            public ObservableSource<MResponse<Role>> apply(Observable<MResponse<?>> upstream) {
                return upstream.flatMap(new Function<MResponse<?>, ObservableSource<MResponse<Role>>>() {
                    @Override
                    public ObservableSource<MResponse<Role>> apply(MResponse<?> result) {
                        if (result.getCode() == 0) {
                            return fetchRoleFromServer(context, silent)
                                    .onErrorReturn(new Function<Throwable, MResponse<Role>>() {
                                        @Override
                                        public MResponse<Role> apply(Throwable t) {
                                            return MResponse.of(-1, getRoleContext(context).getString(com.sytavik.welretra.repository.res.R.string.connection_error));
                                        }
                                    }).doOnSubscribe(new Consumer<Disposable>() {
                                        @Override
                                        public void accept(Disposable c) {
                                            // doOnNext sits after onErrorReturn, so a request that
                                            // throws is counted once as a request and once as a
                                            // failure through its -1 response.
                                            AnalyticsLogger.logEvent(null, "接口统计", "2接口","总请求数", 1);
                                        }
                                    }).doOnNext(new Consumer<MResponse<Role>>() {
                                        @Override
                                        public void accept(MResponse<Role> response) {
                                            if(response.getCode() == 0) {
                                                AnalyticsLogger.logEvent(null, "接口统计", "2接口","接口处理成功数", 1);
                                            } else {
                                                AnalyticsLogger.logEvent(null, "接口统计", "2接口","接口处理失败数", 1);
                                            }
                                        }
                                    });
                        } else {
                            return Observable.just(MResponse.copyWith(result, (Role)null));
                        }
                    }
                }).map(new Function<MResponse<Role>, MResponse<Role>>() {
                    @Override
                    public MResponse<Role> apply(MResponse<Role> result) {
                        if (result.getCode() == 0) {
                            return result;
                        } else {
                            // fall back to the cached role while the user still has a stored token
                            if (!newUser) {
                                // Reads the userId field as it is when this map runs, after the
                                // login sync has updated it.
                                Role role = loadCachedRole(context, userId);
                                if (role != null && !TextUtils.isEmpty(UserSessionManager.getInstance(context).getTokenForUser(userId)))
                                    return MResponse.ofMessage("success", role);
                            }
                            return result;
                        }
                    }
                }).subscribeOn(Schedulers.io());
            }
        };
    }

    /**
     * Walks the cause chain and returns the first non-empty localized message, or "" when the
     * chain ends without one.
     */
    private static String getErrorMessage(Throwable t) {
        if (t == null) return "";
        String message = t.getLocalizedMessage();
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        return getErrorMessage(t.getCause());
    }

    /**
     * Built once from the first context passed in and reused on every later call, even if a
     * different context is given.
     */
    private Context getRoleContext(Context context) {
        if (roleContext == null) {
            roleContext = LocalizedContexts.localizedContext(context.getApplicationContext());
        }
        return roleContext;
    }

    private static final String ROLE_KEY = "role";
    private static final String JSON_KEY = "json";

    /**
     * Sends a RoleParam built from the context and the silent flag. Code 0 caches the returned
     * role, code 7 clears the ApiClient token and code 6 clears its session. In every case the
     * response is passed on unchanged.
     */
    private Observable<MResponse<Role>> fetchRoleFromServer(final Context context, boolean silent) {
        return sessionStore.getApi().loginAccount(RoleParam.newInstance(context, silent)).map(new Function<MResponse<Role>, MResponse<Role>>() {
            @Override
            public MResponse<Role> apply(MResponse<Role> result) {
                if (result.getCode() == 0) {
                    cacheRole(context, result.getData());
                } else if (result.getCode() == 7) {
                    sessionStore.setToken("");
                } else if (result.getCode() == 6) {
                    sessionStore.setSession((SessionToken)null);
                }
                return result;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Keyed by role.id, while loadCachedRole reads with userId, so the fallback finds the role
     * only when the two ids match. A null role throws inside the try and is only printed.
     */
    private void cacheRole(Context context, Role role) {
        try {
            if (gson == null) {
                gson = GsonFactory.createGsonBuilder().create();
            }
            String json = gson.toJson(role);
            PreferenceStore.putString(context, role.id, ROLE_KEY, JSON_KEY, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
