/*
 * Tracks the signed-in user. It keeps the uid and token in a shared preference file, pushes the
 * token to the main and pay API clients, holds the loaded role in memory, and rebuilds per-user
 * settings and the database on each change. Login, logout and refresh flows are RxJava chains that
 * end in createRoleHandler. That handler turns a response code into applyRoleSession for code 0,
 * or resetUser for -1000 and -1001. Changes are announced to a SessionListener on a background
 * executor and as HomeEvent posts on EventBus. initialize must run before any of these chains,
 * because they use the account repository it creates.
 */
package com.sytavik.welretra.repository;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import core.infra.app.AppComponent;
import app.network.api.ApiSchedulers;
import app.network.api.ApiClient;
import app.event.HomeEvent;
import app.event.ResponseEvent;
import app.settings.UserSettings;

import com.sytavik.accountkit.account.SessionToken;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.repository.res.R;
import com.welretra.radella.cache.BlockManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.Callable;

public class UserSessionManager {

    /**
     * Mode bits are tested in performLogin in the order 1, 2, 4. Bit 1 recovers a session, bit 2
     * logs in through loginAndFetchRole, and bit 4 goes through guestLoginAndFetchRole.
     */
    private static final int MODE_SESSION_RECOVER = 1;
    private static final int MODE_GUEST = 1 << 1;
    private static final int MODE_COMBINED = 1 << 2;
    public static final int MODE_SESSION_CHECK = MODE_SESSION_RECOVER;
    public static final int MODE_ACCOUNT_KIT = MODE_GUEST;
    /**
     * The value 3 sets bits 1 and 2. performLogin checks bit 1 first, so this mode takes the
     * session-recovery path.
     */
    public static final int MODE_PHONE_LOGIN = 3;
    /**
     * Sentinel uid meaning "no user". It is also the uid prefix of the single "user" preference
     * file that SessionStorage uses, named "9223372036854775807_user".
     */
    public static final long NO_USER_ID = Long.MAX_VALUE;
    /**
     * Returned by getCurrentUserId when no role is loaded. Because it is negative, getUserId then
     * falls back to the stored uid.
     */
    public static final int NO_VALUE = -1;
    public static final String KEY_IS_GMS = "is_gms";
    private Application application;
    private AccountRepository accountLogin;
    /**
     * currentUser and userSettings are read and replaced only under this object's monitor, through
     * the synchronized getters and setCurrentUser.
     */
    private RoleResult currentUser;
    private UserSettings userSettings;
    private SessionStorage userStorage;
    /**
     * The listener field is read when a queued notification runs, not when it is queued.
     */
    private SessionListener listener;

    public UserSessionManager(Application application) {
        this.application = application;
        userStorage = new SessionStorage(application);
    }

    /**
     * the application context must be an AppComponent, or the cast throws.
     */
    public static UserSessionManager getInstance(Context context) {
        return ((AppComponent) context.getApplicationContext()).userSessionManager();
    }

    /**
     * Prefers the in-memory role id when it is positive, and otherwise falls back to the stored
     * uid. For example, with no role loaded and 42 stored, the result is 42; with nothing stored,
     * it is NO_USER_ID.
     */
    public long getUserId() {
        long uid = getCurrentUserId();
        if (uid > 0) {
            return uid;
        }
        return loadStoredUserId();
    }

    /**
     * Opens the per-user database for uid. A failure is printed and sent as an analytics event
     * rather than thrown, so the session change that triggered it still completes.
     */
    private void initUserDatabase(final long uid) {
        try {
            ((AppComponent) application).database().initUserDb(application.getApplicationContext(), uid);
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsLogger.logEvent(application.getApplicationContext(), "\u6570\u636e\u5e93",
                    "UserDB\u521d\u59cb\u5316\u5f02\u5e38", "", 1L);
        }
    }

    /**
     * Passes the language id to both API clients and to the account repository. accountLogin must
     * already be set, which initialize ensures before calling this.
     */
    public void setLoginMode(int language_id) {
        ApiClient.getMainClient().setLanguage(language_id);
        ApiClient.getPayClient().setLanguage(language_id);
        accountLogin.updateLanguage(language_id);
    }

    /**
     * Returns a new RoleResult that carries the role but a null token, so callers never receive
     * the token from here. Returns null when no user is in memory.
     */
    public synchronized RoleResult getCurrentUser() {
        return currentUser == null ? null : RoleResult.of(null, currentUser.role);
    }

    public synchronized UserSettings getUserSettings() {
        return userSettings;
    }

    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    /**
     * Uses MODE_COMBINED (4), so performLogin routes to loginWithPhone.
     */
    private Observable<MResponse<Object>> loginDefault(Activity activity) {
        return loginWithMode(activity, MODE_COMBINED);
    }

    private Observable<MResponse<Object>> loginWithPhone(Activity activity) {
        return accountLogin.guestLoginAndFetchRole(activity)
                .observeOn(Schedulers.io())
                .compose(createRoleHandler(true));
    }

    /**
     * Must be called before any login, logout or status method, since they dereference
     * accountLogin. The session reset then runs asynchronously on the io scheduler, and its errors
     * are dropped.
     */
    public void initialize(final Context context, int lang_id) {
        accountLogin = new AccountRepository(context);
        accountLogin.initAccountKit(context, lang_id);
        setLoginMode(lang_id);

        // sync with the stored session
        resetSession().observeOn(Schedulers.io()).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }

    /**
     * On subscription, pushes the stored uid's token to the API clients. It then clears the
     * in-memory user, which rebuilds settings and the database for the stored uid. Finally it
     * tells the listener with a null user whenever a uid is stored.
     */
    private Observable<Object> resetSession() {
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                restoreCachedUser();
                setCurrentUser(null);
                if (getUserId() != NO_USER_ID) {
                    notifyUserUpdated(null);
                }
                return ApiSchedulers.EMPTY;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Id of the in-memory role, or NO_VALUE (-1) when no user or role is loaded.
     */
    public synchronized long getCurrentUserId() {
        if(currentUser != null && currentUser.role != null) {
            return currentUser.role.id;
        }

        return NO_VALUE;
    }

    /**
     * Replaces each upstream item with a synthetic response: code -1001 when loggedOut is true,
     * otherwise -1000, with the logout message. This runs through createRoleHandler, so
     * resetUser(true) or resetUser(false) clears the session. Each result is then turned into an
     * empty message with EMPTY data.
     */
    private ObservableTransformer<MResponse<?>, MResponse<Object>> createLogoutHandler(
            final Context context,
            final boolean loggedOut) {
        return new ObservableTransformer<MResponse<?>, MResponse<Object>>() {
            @Override
            public ObservableSource<MResponse<Object>> apply(Observable<MResponse<?>> upstream) {
                return upstream.flatMap(new Function<MResponse<?>, ObservableSource<? extends MResponse<Object>>>() {
                    @Override
                    public ObservableSource<? extends MResponse<Object>> apply(MResponse<?> ignore) throws Exception {
                        return Observable.just(MResponse.<Role>of(
                                loggedOut ? -1001 : -1000,
                                context.getString(R.string.user_logout)))
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .compose(createRoleHandler(false))
                                .observeOn(Schedulers.io())
                                .map(new Function<MResponse<Object>, MResponse<Object>>() {
                                    @Override
                                    public MResponse<Object> apply(MResponse<Object> result) throws Exception {
                                        return MResponse.ofMessage("", ApiSchedulers.EMPTY);
                                    }
                                });

                    }
                });
            }
        };
    }

    /**
     * True while the account repository holds a record; loginAsGuest refuses to start in that
     * case.
     */
    private boolean isLoginInProgress() {
        return accountLogin.hasRecord();
    }

    /**
     * First clears the API tokens and the stored token. The -1001 path then runs resetUser(true),
     * which keeps the stored uid but blanks its token.
     */
    public Observable<MResponse<Object>> logout(Context context) {
        return Observable.fromCallable(new Callable<MResponse<?>>() {
            @Override
            public MResponse<?> call() throws Exception {
                clearUserSession();
                return MResponse.ofCode(-1001);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(createLogoutHandler(context, true));
    }

    /**
     * Code 6 destroys the account session, and code 7 clears the stored token. Every code, these
     * two included, then continues through the same logout handler as logout.
     */
    public Observable<MResponse<Object>> logoutOnError(final Context context, final MResponse<?> response) {
        return Observable.fromCallable(new Callable<MResponse<?>>() {
            @Override
            public MResponse<?> call() {
                if (response.getCode() == 6) {
                    accountLogin.destroySession();
                }
                if (response.getCode() == 7) {
                    clearUserSession();
                }
                return MResponse.ofCode(-1001);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(createLogoutHandler(context, true));
    }

    /**
     * When the account repository reports ready, the role status is loaded. Otherwise a
     * MODE_ACCOUNT_KIT login runs, and ResponseToastMapper receives the uid captured before that
     * login so it can compare it with the result.
     */
    public Observable<MResponse<Integer>> login(final Activity activity) {
        return accountLogin.observeLoginState()
                .flatMap(new Function<Boolean, ObservableSource<MResponse<Integer>>>() {
                    @Override
                    public ObservableSource<MResponse<Integer>> apply(Boolean accountReady) {
                        if (accountReady) {
                            return loadRoleStatus(activity);
                        }
                        long previousUid = getUserId();
                        return loginWithOption(activity, false)
                                .observeOn(Schedulers.io())
                                .flatMap(new ResponseToastMapper(UserSessionManager.this, previousUid, activity));
                    }
                });
    }

    /**
     * Uses flatMap with a result selector. Each role response is first applied to the session
     * through createRoleHandler, then the selector builds the output from the original response,
     * whose code becomes the data. Codes -1001 and -1000 both come out as -1000; other codes pass
     * through.
     */
    final Observable<MResponse<Integer>> loadRoleStatus(final Activity activity) {
        return accountLogin.showAccountAndFetchRole(activity)
                .observeOn(Schedulers.io())
                .flatMap(new Function<MResponse<Role>, ObservableSource<MResponse<Object>>>() {
                    @Override
                    public ObservableSource<MResponse<Object>> apply(MResponse<Role> roleResult) {
                        return Observable.just(roleResult)
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .compose(createRoleHandler(true));
                    }
                }, new BiFunction<MResponse<Role>, MResponse<Object>, MResponse<Integer>>() {
                    @Override
                    public MResponse<Integer> apply(MResponse<Role> beforeResult, MResponse<Object> afterResult) throws Exception {
                        switch (beforeResult.getCode()) {
                            case -2000:
                                return MResponse.ofMessage(beforeResult.getMessage(), -2000);
                            case 0:
                                return MResponse.ofMessage(beforeResult.getMessage(), 0);
                            case -1001:
                            case -1000:
                                return MResponse.ofMessage(beforeResult.getMessage(), -1000);
                            default:
                                return MResponse.ofMessage(beforeResult.getMessage(), beforeResult.getCode());
                        }
                    }
                });
    }

    private Observable<MResponse<Object>> loginWithAccountKit(Activity activity) {
        return accountLogin.loginAndFetchRole(activity)
                .observeOn(Schedulers.io())
                .compose(createRoleHandler(true));
    }

    /**
     * The callable yields false, so the flatMap continues into performLogin for the given mode. A
     * true value would instead emit the success message without logging in.
     */
    private Observable<MResponse<Object>> loginWithMode(final Activity activity, final int action) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return false;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<Boolean, ObservableSource<MResponse<Object>>>() {
                    @Override
                    public ObservableSource<MResponse<Object>> apply(Boolean loginCompleted) throws Exception {
                        if (loginCompleted) {
                            return Observable.just(MResponse
                                    .ofMessage(activity.getString(R.string.repo_login_success), ApiSchedulers.EMPTY));
                        }
                        return performLogin(activity, action);
                    }
                });
    }

    /**
     * Emits one placeholder on io, then picks a route from the mode bits. For example, mode 1
     * calls switchUser with uid -1 and, on any code other than 0, falls back to
     * loginWithAccountKit. Mode 2 goes straight to loginWithAccountKit, and mode 4 to
     * loginWithPhone. Each response with code 0 also triggers a sync of blocked users.
     */
    private Observable<MResponse<Object>> performLogin(final Activity activity, final int action) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                emitter.onNext(MResponse.ofMessage("", ApiSchedulers.EMPTY));
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<Object, ObservableSource<MResponse<Object>>>() {
                    @Override
                    public ObservableSource<MResponse<Object>> apply(Object cancel) throws Exception {
                        if ((action & MODE_SESSION_RECOVER) != 0) {
                            return switchUser(activity.getApplicationContext(), -1L)
                                    .flatMap(new Function<MResponse<Object>, ObservableSource<MResponse<Object>>>() {
                                        @Override
                                        public ObservableSource<MResponse<Object>> apply(MResponse<Object> loginResult) throws Exception {
                                            if (loginResult.getCode() == 0) {
                                                return Observable.just(loginResult);
                                            }
                                            return loginWithAccountKit(activity);
                                        }
                                    });
                        } else if ((action & MODE_GUEST) != 0) {
                            return loginWithAccountKit(activity);
                        } else if ((action & MODE_COMBINED) != 0) {
                            return loginWithPhone(activity);
                        }
                        // this is never evaluated
                        return Observable.just(new MResponse<Object>(-1, "illegal state", null));
                    }
                })
                .doOnNext(new Consumer<MResponse>() {
                    @Override
                    public void accept(MResponse result) {
                        if (result.getCode() == 0) {
                            syncUserInfo();
                        }
                    }
                });
    }

    /**
     * A failure while syncing blocked users is printed and swallowed, so a successful login
     * response is still emitted.
     */
    private void syncUserInfo() {
        try {
            BlockManager.getInstance().syncBlockedUsers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored token straight from preferences, bypassing SessionStorage's cache.
     */
    public String getStoredToken() {
        return userStorage.loadStoredToken();
    }

    /**
     * Returns "" for NO_USER_ID; otherwise returns the one cached token that SessionStorage holds.
     */
    public String getTokenForUser(final long uid) {
        return userStorage.loadTokenFor(uid);
    }

    /**
     * Persists a single uid and a single token for the whole app in the "user" file prefixed with
     * NO_USER_ID. Every method is synchronized, so saves and cache updates on different threads do
     * not interleave.
     */
    private static class SessionStorage {
        private static final String KEY_TOKEN = "token";
        private static final String KEY_UID = "uid";
        private static final String NO_TOKEN = null; // notice: here null means something different from ""
        private static final String PREF_NAME_USER = "user";
        private Context appContext;
        /**
         * NO_TOKEN (null) means the token has not been read yet, while "" means it was read and is
         * empty.
         */
        private String cachedToken = NO_TOKEN;

        SessionStorage(Context context) {
            appContext = context.getApplicationContext();
        }

        /**
         * The uid is written in every case, even NO_USER_ID. The token is blanked and the cache
         * reset when uid is NO_USER_ID or token is null; otherwise the token is both stored and
         * cached.
         */
        synchronized void saveUser(long uid, RoleResult.Token token) {
            PreferenceStore.putLong(appContext, NO_USER_ID, PREF_NAME_USER, KEY_UID, uid);
            if (uid == NO_USER_ID || token == null) {
                cachedToken = NO_TOKEN;
                PreferenceStore.putString(appContext, NO_USER_ID, PREF_NAME_USER, KEY_TOKEN, "");
            } else {
                cachedToken = token.getValue();
                PreferenceStore.putString(appContext, NO_USER_ID, PREF_NAME_USER, KEY_TOKEN, token.getValue());
            }
        }

        synchronized long loadUid() {
            return PreferenceStore.getLong(appContext, NO_USER_ID, PREF_NAME_USER, KEY_UID, NO_USER_ID);
        }

        /**
         * Blanks only the token, leaving the uid stored. The cache returns to unread, so the next
         * loadTokenFor reads the "" just written.
         */
        synchronized void clearStoredUser() {
            PreferenceStore.putString(appContext, NO_USER_ID, PREF_NAME_USER, KEY_TOKEN, "");
            cachedToken = NO_TOKEN;
        }

        /**
         * Tokens are not keyed by uid: every uid except NO_USER_ID gets the same stored token. It
         * is read from preferences once, with an absent key read as "", and cached afterwards.
         * NO_USER_ID returns "" and drops the cache.
         */
        synchronized String loadTokenFor(long uid) {
            if (uid == NO_USER_ID) {
                cachedToken = NO_TOKEN;
                return "";
            }
            if (cachedToken == NO_TOKEN) {
                cachedToken = PreferenceStore.getString(appContext, NO_USER_ID, PREF_NAME_USER, KEY_TOKEN);
            }
            return cachedToken;
        }

        synchronized String loadStoredToken() {
            return PreferenceStore.getString(appContext, NO_USER_ID, PREF_NAME_USER, KEY_TOKEN);
        }
    }

    /**
     * getUserId runs after currentUser is assigned, so settings use the new role id when it is
     * positive. A null user makes both settings and the database use the stored uid.
     */
    private synchronized void setCurrentUser(RoleResult user) {
        currentUser = user;
        userSettings = new UserSettings(application.getApplicationContext(), getUserId());
        initUserDatabase(user == null ? loadStoredUserId() : user.role.id);
    }

    /**
     * Clears the API tokens and the stored token, but the stored uid stays.
     */
    private void clearUserSession() {
        setAccessToken(NO_USER_ID, "");
        userStorage.clearStoredUser();
    }

    /**
     * Pushes the stored uid's token to the API clients; when the stored uid is NO_USER_ID, the
     * token pushed is "".
     */
    private void restoreCachedUser() {
        long uid = loadStoredUserId();
        String token = getTokenForUser(uid);
        setAccessToken(uid, token);
    }

    /**
     * retrieve stored uid
     *
     * @return the stored uid
     */
    private long loadStoredUserId() {
        return userStorage.loadUid();
    }

    /** The stored uid of the last signed-in user, whether or not the session is loaded. */
    public long getCachedUserId() {
        return loadStoredUserId();
    }

    public boolean isGuest(long user_id) {
        return accountLogin.isGuest(user_id);
    }

    public boolean isPendingLogin() {
        return accountLogin.isLogin();
    }

    /**
     * Requires a stored token, a uid other than NO_USER_ID, and the account repository classing
     * that uid as a guest.
     */
    public boolean hasGuestSession() {
        if (!isLoggedIn()) {
            return false;
        }
        long uid = getUserId();
        if (uid == NO_USER_ID) {
            return false;
        }
        return accountLogin.isGuest(uid);
    }

    /**
     * @return whether a token is stored for the current uid
     */
    public boolean isLoggedIn() {
        return hasStoredToken();
    }

    /**
     * Needs a uid other than NO_USER_ID and a non-empty token. The token comes from
     * SessionStorage's cache when one is already loaded.
     */
    private boolean hasStoredToken() {
        long uid = getUserId();
        if (uid != NO_USER_ID) {
            String token = getTokenForUser(uid);
            return !TextUtils.isEmpty(token);
        }
        return false;
    }

    /**
     * Fetches the role for uid and applies it to the session through createRoleHandler.
     * performLogin calls this with -1.
     */
    public Observable<MResponse<Object>> switchUser(Context context, long uid) {
        return accountLogin.fetchRole(context, uid).compose(createRoleHandler(true));
    }

    /**
     * Applies each response to the session by its code. Code 0 applies the role; -1001 resets as a
     * logout and rewrites the code to -1000; -1000 resets without logout. Code -2000 and any other
     * code change nothing. The emitted copy keeps the code and message but carries EMPTY data.
     */
    private ObservableTransformer<MResponse<Role>, MResponse<Object>> createRoleHandler(final boolean loggedOut) {
        return new ObservableTransformer<MResponse<Role>, MResponse<Object>>() {
            @Override
            public ObservableSource<MResponse<Object>> apply(Observable<MResponse<Role>> upstream) {
                return upstream
                        .observeOn(Schedulers.io())
                        .flatMap(new Function<MResponse<Role>, ObservableSource<MResponse<Object>>>() {
                            @Override
                            public ObservableSource<MResponse<Object>> apply(MResponse<Role> loginResult) {
                                switch (loginResult.getCode()) {
                                    case -2000:
                                        break;
                                    case 0:
                                        applyRoleSession(loginResult.getData());
                                        break;
                                    case -1001:
                                        resetUser(true);
                                        loginResult.setCode(-1000);
                                        break;
                                    case -1000:
                                        resetUser(false);
                                        break;
                                }
                                return Observable.just(MResponse.copyWith(loginResult, ApiSchedulers.EMPTY));
                            }
                        });
            }
        };

    }

    /**
     * The account session's token is used first; when it is empty, the stored token is reused.
     * What happens next depends on the uid known before this call: the same id, no id, or a
     * different one.
     */
    private void applyRoleSession(Role role) {
        final RoleResult.Token token_ = RoleResult.
                Token.of(accountLogin.getSession().token);
        RoleResult.Token token = token_;
        if (TextUtils.isEmpty(token.getValue())) {
            token = RoleResult.Token.of(getTokenForUser(role.id));
        }
        setAccessToken(role.id, token.getValue());

        final RoleResult user = RoleResult.of(token, role);
        if (getUserId() ==  role.id) {
            // the same user in the current session logs in, we don't overwrite the current data
            boolean noOpLogin = this.getCurrentUser() == null;
            saveUserToken(role.id, token);
            setCurrentUser(user);
            if(noOpLogin) {
                notifyUserUpdated(user);
            }
            EventBus.getDefault().post(new HomeEvent(4));

        } else if (getUserId() == NO_USER_ID) {
            // cold start up or guest login in
            saveUserToken(role.id, token);
            setCurrentUser(user);
            notifyUserUpdated(user);
            EventBus.getDefault().post(new HomeEvent(3));

        } else {
            // For a different uid, the listener is told of the clear only if a user was loaded.
            // setCurrentUser(null) then runs while the old uid is still stored; the new token is
            // saved and the new user loaded only afterwards.
            boolean switchUser = this.getCurrentUser() != null;
            if (switchUser) {
                notifyUserCleared();
            }
            setCurrentUser(null);

            saveUserToken(role.id, token);
            setCurrentUser(user);
            notifyUserUpdated(user);
            EventBus.getDefault().post(new HomeEvent(2));
        }
    }

    private void setAccessToken(long uid, String token) {
        ApiClient.getMainClient().setToken(token);
        ApiClient.getPayClient().setToken(token);
    }

    private void saveUserToken(long uid, RoleResult.Token token) {
        userStorage.saveUser(uid, token);
    }

    /**
     * reset current status
     */
    private void resetUser(boolean logout) {
        // hadToken is read after the API token is cleared but before the stored token is blanked,
        // so it reflects the stored state from before the reset.
        long currentUid = getUserId();

        setAccessToken(currentUid, "");
        boolean hadToken = isLoggedIn();
        if (currentUid != NO_USER_ID) {
            // Without logout, the stored uid becomes NO_USER_ID. With logout, the uid stays and
            // only the token is blanked. For example, with uid 42 and logout true, the store ends
            // with uid 42 and token "".
            if (!logout) {
                saveUserToken(NO_USER_ID, null);
            } else {
                saveUserToken(currentUid, null);
            }
            boolean hadLoggedIn = getCurrentUser() != null;
            if (hadLoggedIn) {
                notifyUserCleared();
            }
        }

        setCurrentUser(null);
        // HomeEvent(1) is posted only when a uid was known and it either had a token or this reset
        // is a logout.
        if (currentUid != NO_USER_ID && (hadToken || logout)) {
            EventBus.getDefault().post(new HomeEvent(1));
        }
    }

    /**
     * Logs out in the account repository, then the -1000 path runs resetUser(false), which also
     * forgets the stored uid.
     */
    public Observable<MResponse<Object>> logoutKeepData(Context context) {
        return accountLogin.logout(context)
                .observeOn(Schedulers.io())
                .compose(createLogoutHandler(context, false));
    }

    /**
     * Returns "" when no uid is known; otherwise returns the cached stored token.
     */
    public String getAccessToken() {
        long loggedUserId = getUserId();
        if (loggedUserId != NO_USER_ID) {
            return getTokenForUser(loggedUserId);
        } else {
            return "";
        }
    }

    /**
     * Writes into the role returned by getCurrentUser; does nothing when no user or role is
     * loaded.
     */
    public void updateFollowingCount(int count) {
        RoleResult currentUser = getCurrentUser();
        if (currentUser != null && currentUser.role != null) {
            currentUser.role.followingcount = count;
        }
    }

    /**
     * clear_id becomes refresh and its negation becomes init. For example, true gives a forced
     * fetch with init false.
     */
    public Observable<MResponse<RoleResult>> loadUserInfo(final Context context, final boolean clear_id) {
        return fetchUserInfo(context, clear_id, !clear_id);
    }

    /**
     * load user status information; the cached user is returned unless refresh is set or nothing is cached
     *
     * @param refresh if true, fetch from server even when a user is cached
     * @return the user information
     */
    public Observable<MResponse<RoleResult>> fetchUserInfo(final Context context, final boolean refresh, final boolean init) {
        // A user who is not logged in gets -1000 with the logout message. With refresh set or no
        // user in memory, the server result passes through createRoleHandler. Code 0 then returns
        // the newly loaded user; 6 clears the main client's session; 7 posts a ResponseEvent only
        // if an old token existed. Non-zero codes come back with code and message but no data.
        // Otherwise the in-memory user is returned without a request.
        return Observable.just(ApiSchedulers.EMPTY)
                .flatMap(new Function<ApiSchedulers, ObservableSource<MResponse<RoleResult>>>() {
                    @Override
                    public ObservableSource<MResponse<RoleResult>> apply(final ApiSchedulers ignore) {
                        if (!isLoggedIn()) {
                            return Observable.just(MResponse.of(
                                    -1000,
                                    context.getString(R.string.user_logout)));
                        }
                        final RoleResult cachedUser = getCurrentUser();
                        if (refresh || cachedUser == null) {
                            final long userId = getUserId();
                            final String oldToken = getTokenForUser(userId);
                            return accountLogin.applyLoginResult(
                                    userId,
                                    context.getApplicationContext(),
                                    ApiClient.getMainClient().getSession(),
                                    oldToken,
                                    refresh,
                                    init)
                                    .compose(createRoleHandler(false))
                                    .flatMap(new Function<MResponse<Object>, ObservableSource<MResponse<RoleResult>>>() {
                                        @Override
                                        public ObservableSource<MResponse<RoleResult>> apply(MResponse<Object> result) {
                                            if (result.getCode() == 0) {
                                                return Observable.just(MResponse.ofMessage("", getCurrentUser()));
                                            }
                                            if (result.getCode() == 6) {
                                                ApiClient.getMainClient().setSession((SessionToken) null);
                                            }
                                            if (result.getCode() == 7) {
                                                if (!TextUtils.isEmpty(oldToken)) {
                                                    EventBus.getDefault().post(
                                                            ResponseEvent.of(result));
                                                }
                                            }
                                            return Observable.just(MResponse.of(result.getCode(), result.getMessage()));
                                        }
                                    })
                                    .subscribeOn(Schedulers.io());
                        } else {
                            return Observable.just(MResponse.ofMessage("", cachedUser));
                        }
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Runs the listener on the database background executor, so its work stays off the caller's
     * thread. Exceptions thrown by the listener are printed and dropped.
     */
    private void notifyUserUpdated(final RoleResult user) {
        ((AppComponent) application).dbContext().backgroundExecutor()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            try {
                                listener.onUserUpdated(user);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Same dispatch as notifyUserUpdated, including the null-listener check and exception
     * handling.
     */
    private void notifyUserCleared() {
        ((AppComponent) application).dbContext().backgroundExecutor()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            try {
                                listener.onUserCleared();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Starts the MODE_COMBINED login only when no uid is known and the account repository holds no
     * record. Otherwise it emits a -1 response without logging in.
     */
    public Observable<MResponse<Object>> loginAsGuest(Activity activity) {
        if (getUserId() == NO_USER_ID && !isLoginInProgress()) {
            return loginDefault(activity);
        } else {
            return Observable.just(new MResponse<Object>(-1, "guest login not ongoing", null));
        }
    }

    /**
     * autoLogin true selects mode 1, which recovers the session and falls back to account login.
     * False selects mode 2, which goes straight to account login.
     */
    public Observable<MResponse<Object>> loginWithOption(Activity activity, boolean autoLogin){
        return loginWithMode(activity, autoLogin ? MODE_SESSION_CHECK : MODE_ACCOUNT_KIT);
    }

    /**
     * Both callbacks run on the database background executor. onUserUpdated receives null from
     * resetSession when a stored uid exists but no role is loaded yet.
     */
    public interface SessionListener {
        /**
         * @see #onUserCleared()
         */
        void onUserUpdated(RoleResult user);

        /**
         * notification when user is cleared
         */
        void onUserCleared();
    }
}
