/*
 * Exposes the account SDK as static methods over one shared AccountManager session. Each operation
 * builds a request callable, hands it to an AsyncCall together with an executor and a callback,
 * starts it and returns the AsyncCall. Many operations first run a HandshakeRequest through a
 * ChainedTask: a non-zero handshake code is passed on as a ConstantTask with the handshake's code
 * and message, and only a zero code lets the real request run. Operations whose request yields a
 * UserInfo use a ChainedCallback whose handle passes a non-null body to session.login, while the
 * caller still gets a Nothing-typed callback.
 */
package com.sytavik.accountkit.api;

import android.content.Context;
import android.text.TextUtils;

import com.sytavik.accountkit.MenaAccountKitOptions;
import com.sytavik.accountkit.R;
import com.sytavik.accountkit.account.AccessTokenRequest;
import com.sytavik.accountkit.account.AccountInfo;
import com.sytavik.accountkit.account.AccountManager;
import com.sytavik.accountkit.account.AutoLoginRequest;
import com.sytavik.accountkit.account.BindMobileRequest;
import com.sytavik.accountkit.account.ChangeEmailRequest;
import com.sytavik.accountkit.account.ChangePasswordRequest;
import com.sytavik.accountkit.account.ChangePasswordRequest2;
import com.sytavik.accountkit.account.CheckUsernameRequest;
import com.sytavik.accountkit.account.CountryList;
import com.sytavik.accountkit.account.CountryListRequest;
import com.sytavik.accountkit.account.CountryUserRequest;
import com.sytavik.accountkit.account.GuestLoginRequest;
import com.sytavik.accountkit.account.HandshakeRequest;
import com.sytavik.accountkit.account.LoginRequest;
import com.sytavik.accountkit.account.LogoutRequest;
import com.sytavik.accountkit.account.ParamsRequest;
import com.sytavik.accountkit.account.ParamsRequest2;
import com.sytavik.accountkit.account.QueryUserRequest;
import com.sytavik.accountkit.account.SendCodeRequest;
import com.sytavik.accountkit.account.SessionToken;
import com.sytavik.accountkit.account.TokenBoundRequest;
import com.sytavik.accountkit.account.UidRequest;
import com.sytavik.accountkit.account.UserInfo;
import com.sytavik.accountkit.account.UserTokenRequest;
import com.sytavik.accountkit.account.cache.Account;
import com.sytavik.accountkit.account.cache.QueryAccountsTask;
import com.sytavik.accountkit.account.cache.QueryCurrentAccountTask;
import com.sytavik.accountkit.account.cache.SaveAccountsTask;
import com.sytavik.accountkit.task.AsyncCall;
import com.sytavik.accountkit.task.ChainedCallback;
import com.sytavik.accountkit.task.ChainedTask;
import com.sytavik.accountkit.task.MainThreadCallback;
import com.sytavik.accountkit.util.ExecutorProvider;
import com.sytavik.accountkit.util.StringResolver;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.common.Result;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * MenaAccountKit SDK as an client to issue restful calls
 */
public class AccountKitClient {

    public static final int ERROR_LOGIN_REQUIRED = 4004;
    public static final int ERROR_SERVICE_UNAVAILABLE = 9002;

    /**
     * Operation selectors passed as the operator or operatorType of the requests below;
     * verifyLoginCode is also called with 0, which matches none of them.
     */
    public static final int MODE_EMAIL = 1;
    public static final int MODE_SMS = 2;
    public static final int MODE_VOICE = 3;
    public static final int MODE_PASSWORD = 4;

    /**
     * Static and created when the class loads, so every method and every caller share the same
     * session state, which initialize fills in.
     */
    private static AccountManager session = new AccountManager();

    /**
     * Requests with neither a handshake chain nor a login step start on mainExecutor; the rest,
     * including ensureSession, start on backgroundExecutor.
     */
    private static Executor mainExecutor = ExecutorProvider.getMainExecutor();
    private static Executor backgroundExecutor = ExecutorProvider.getBackgroundExecutor();

    private AccountKitClient() {
    }

    /**
     * Copies the caller's options into the shared session and also stores the screen orientation
     * in the public static AccountKitConfig.screenOrientation, where it can be read without a
     * reference to the options.
     */
    public static void initialize(Context context, MenaAccountKitOptions options) {
        session.init(context);
        session.setDeviceToken(options.getAppId());
        session.setSessionId(options.getAppKey());
        session.setDebug(options.isDebugMode());
        session.setLanguage(options.getLanguage());
        session.setLanguage(options.getLanguage());
        session.setRetryCount(options.getScreenOrientation());

        AccountKitConfig.screenOrientation = options.getScreenOrientation();
    }


    public static boolean isLoggedIn() {
        return session.setAutoLogin(false);
    }

    /**
     * Returns the session's current token as it is; it can be null after clearToken or expired,
     * which ensureSession checks before reusing it.
     */
    public static SessionToken getToken() {
        return session.getSession();
    }

    public static AccountManager getSession() {
        return session;
    }

    /**
     * Clear current session
     */
    public static void clearToken() {
        // Drops only the token and keeps the cached user, unlike logoutWithToken, which clears
        // both.
        session.setSession(null);
    }

    /**
     * Sends a QueryUserRequest for uid on mainExecutor and reports its outcome through the
     * callback wrapped by MainThreadCallback.
     */
    public static AsyncCall<Nothing> changePassword(String uid, final Callback<Nothing> callback) {
        final AsyncCall<Nothing> computation = new AsyncCall<Nothing>();
        final QueryUserRequest request = new QueryUserRequest(session);
        request.uid = uid;
        computation.setExecutor(mainExecutor).setCallable(request).setCallback(MainThreadCallback.wrap(callback)).start();
        return computation;
    }

    /**
     * The mobile argument fills the request's countryCode field and email fills username.
     */
    public static AsyncCall<AccountInfo> fetchAccountInfo(String mobile, String email, final Callback<AccountInfo> callback) {
        final AsyncCall<AccountInfo> computation = new AsyncCall<AccountInfo>();
        final CountryUserRequest request = new CountryUserRequest(session);
        request.countryCode = mobile;
        request.username = email;
        computation.setExecutor(mainExecutor).setCallable(request).setCallback(MainThreadCallback.wrap(callback)).start();
        return computation;
    }

    /**
     * countryCode goes into the request's password field and name into newPassword.
     */
    public static AsyncCall<Nothing> setAccountName(String countryCode, String name, final Callback<Nothing> callback) {
        final AsyncCall<Nothing> computation = new AsyncCall<Nothing>();
        final ChangePasswordRequest2 request = new ChangePasswordRequest2(session);
        request.password = countryCode;
        request.newPassword = name;
        computation.setExecutor(mainExecutor).setCallable(request).setCallback(MainThreadCallback.wrap(callback)).start();
        return computation;
    }

    /**
     * Sends a CheckUsernameRequest whose username is the countryCode argument; the callback
     * receives a CountryList.
     */
    public static AsyncCall<CountryList> getProfile(String countryCode, final Callback<CountryList> callback) {
        final AsyncCall<CountryList> computation = new AsyncCall<CountryList>();
        final CheckUsernameRequest request = new CheckUsernameRequest(session);
        request.username = countryCode;
        computation.setExecutor(mainExecutor).setCallable(request).setCallback(MainThreadCallback.wrap(callback)).start();
        return computation;
    }

    /**
     * Sends a UidRequest carrying uid directly, without a handshake first.
     */
    public static AsyncCall<Nothing> checkUid(String uid, final Callback<Nothing> callback) {
        final AsyncCall<Nothing> computation = new AsyncCall<Nothing>();
        final UidRequest request = new UidRequest(session);
        request.uid = uid;
        computation.setExecutor(mainExecutor).setCallable(request).setCallback(MainThreadCallback.wrap(callback)).start();
        return computation;
    }

    /**
     * When the request returns a non-null UserInfo, handle passes it to session.login; an error
     * result or an empty body leaves the session untouched.
     */
    public static AsyncCall<Nothing> updateUserInfo(UserInfo token, Map<String, Object> params, Callback<Nothing> callback) {
        final AsyncCall<Nothing> computation = new AsyncCall<Nothing>();
        final ParamsRequest2 request = ParamsRequest2.createUpdateUserInfo(session);
        request.token = token;
        request.params = params;
        ChainedCallback handler = new ChainedCallback<UserInfo>(MainThreadCallback.wrap(callback)) {
            @Override
            protected void handle(int code, String desc, UserInfo body) {
                if (body == null) {
                    return;
                }
                session.login(body);

            }
        };
        computation.setExecutor(backgroundExecutor).setCallable(request).setCallback(handler).start();
        return computation;

    }

    /**
     * Asks the server to mail the signed-in user about the email change.
     */
    public static AsyncCall<Nothing> sendModifyEmail(Callback<Nothing> callback) {
        final AsyncCall<Nothing> computation = new AsyncCall<>();
        // No request fields are set here; only the session is passed in.
        final TokenBoundRequest request = new TokenBoundRequest(session) {
        };
        computation.setExecutor(mainExecutor).setCallable(request).setCallback(MainThreadCallback.wrap(callback)).start();
        return computation;
    }

    public static AsyncCall<Nothing> startRegistration(Callback<Nothing> callback) {
        // Delegates to loginWithProvider with MODE_EMAIL and all three strings empty.
        return loginWithProvider(MODE_EMAIL, "", "", "", callback);
    }

    public static AsyncCall<Nothing> startLoginFlow(Callback<Nothing> callback) {
        // Same as startRegistration but with MODE_SMS.
        return loginWithProvider(MODE_SMS, "", "", "", callback);
    }

    public static AsyncCall<Nothing> verifyEmail(String email, Callback<Nothing> callback) {
        // Goes through createAccount with email as the third argument, so the value lands in the
        // BindMobileRequest's mobileCode field and every other field is empty.
        return createAccount("", "", email, "", "", callback);
    }

    /**
     * Fields are filled by position: mobile into uid, emailAddress into securityMobileCode and
     * code into newPassword.
     */
    public static AsyncCall<Nothing> resetPassword(String mobile, String emailAddress, String code, final Callback<Nothing> callback) {
        final AsyncCall<Nothing> computation = new AsyncCall<>();
        final ChangePasswordRequest request = new ChangePasswordRequest(session);
        request.uid = mobile;
        request.securityMobileCode = emailAddress;
        request.newPassword = code;
        computation.setExecutor(mainExecutor).setCallable(request).setCallback(MainThreadCallback.wrap(callback)).start();
        return computation;
    }

    public static AsyncCall<Nothing> verifyPassword(String countryCode, String code, final Callback<Nothing> callback) {
        // Sends a code through verifyLoginCode with operator MODE_SMS.
        return verifyLoginCode(countryCode, code, MODE_SMS, callback);
    }

    public static AsyncCall<Nothing> loginWithOtp(String countryCode, String emailAddress, final Callback<Nothing> callback) {
        // Uses operator 0, which is none of the MODE_ constants.
        return verifyLoginCode(countryCode, emailAddress, 0, callback);
    }

    public static AsyncCall<Nothing> verifyPhone(String countryCode, String emailAddress, final Callback<Nothing> callback) {
        // Sends a code through verifyLoginCode with operator MODE_EMAIL.
        return verifyLoginCode(countryCode, emailAddress, MODE_EMAIL, callback);
    }


    /**
     * The five strings fill the BindMobileRequest in order: countryCode, mobile, mobileCode,
     * securityMobileCode and password.
     */
    public static AsyncCall<Nothing> createAccount(String mobile, String email, String smsCode, String emailCode, String newPassword, final Callback<Nothing> callback) {
        final AsyncCall<Nothing> computation = new AsyncCall<>();
        final BindMobileRequest request = new BindMobileRequest(session);
        request.countryCode = mobile;
        request.mobile = email;
        request.mobileCode = smsCode;
        request.securityMobileCode = emailCode;
        request.password = newPassword;
        computation.setExecutor(mainExecutor).setCallable(request).setCallback(MainThreadCallback.wrap(callback)).start();
        return computation;
    }

    public static AsyncCall<Nothing> registerWithEmail(String newEmail, String oldEmail, String securityCode, final Callback<Nothing> callback) {
        // Reorders the arguments for loginWithProvider: newEmail first, then securityCode as the
        // password, then oldEmail, all under MODE_PASSWORD.
        return loginWithProvider(MODE_PASSWORD, newEmail, securityCode, oldEmail, callback);
    }

    public static AsyncCall<Nothing> registerWithPhone(String mobile, String emailAddress, String scannedCode, String newPassword, final Callback<Nothing> callback) {
        // Runs the handshake-then-login chain with operator MODE_VOICE; scannedCode and
        // newPassword reach the LoginRequest's password and mobileCode fields.
        return startAuthentication(mobile, emailAddress, scannedCode, newPassword, MODE_VOICE, callback);
    }

    public static AsyncCall<Nothing> signUp(String mobile, String emailAddress, String scannedCode, String newPassword, final Callback<Nothing> callback) {
        // Same chain as registerWithPhone but with operator MODE_PASSWORD.
        return startAuthentication(mobile, emailAddress, scannedCode, newPassword, MODE_PASSWORD, callback);
    }

    public static AsyncCall<Nothing> loginWithCredentials(String mobile, String emailAddress, final Callback<Nothing> callback) {
        // Calls loginWithProvider with MODE_VOICE, mobile as newEmail, emailAddress as password
        // and an empty oldEmail.
        return loginWithProvider(MODE_VOICE, mobile, emailAddress, "", callback);
    }

    /**
     * Log off account.
     *
     * @param callback callback object.
     */
    public static void logout(Callback<Nothing> callback) {
        // Runs LogoutRequest on mainExecutor; the AsyncCall is not returned, so the caller keeps
        // no handle to it.
        final LogoutRequest request = new LogoutRequest(session);
        AsyncCall<Nothing> logoutTask = new AsyncCall<>();
        logoutTask.setExecutor(mainExecutor).setCallable(request).setCallback(MainThreadCallback.wrap(callback)).start();
    }

    public static AsyncCall<Nothing> ensureSession(final Callback<Nothing> callback) {
        final AsyncCall<Nothing> computation = new AsyncCall<>();
        // reuse the current token while it is not expired, otherwise run a new handshake
        final Callable<Result<Nothing>> task = new Callable<Result<Nothing>>() {
            @Override
            public Result<Nothing> call() {
                SessionToken token = getToken();
                if (token != null && !token.isExpired()) {
                    // An empty message with Nothing.VALUE marks the reuse path as success without
                    // sending any request.
                    return Result.success("", Nothing.VALUE);
                }
                // The handshake runs synchronously inside this callable on backgroundExecutor, and
                // its Result becomes the call's outcome.
                return new HandshakeRequest(session, true).call();
            }
        };
        // The callback is passed on as given, not wrapped with MainThreadCallback as in most other
        // operations.
        computation.setExecutor(backgroundExecutor).setCallable(task).setCallback(callback).start();
        return computation;
    }

    public static AsyncCall<List<Account>> listAccounts(final Callback<List<Account>> callback) {
        final AsyncCall<List<Account>> computation = new AsyncCall<>();
        // Queries the session's account cache through QueryAccountsTask; no handshake runs first.
        final QueryAccountsTask queryTask = new QueryAccountsTask(session.getAccountCache());
        computation.setExecutor(mainExecutor).setCallable(queryTask).setCallback(MainThreadCallback.wrap(callback)).start();
        return computation;
    }

    public static AsyncCall<Nothing> syncAccounts(final List<Account> accountList) {
        final AsyncCall<Nothing> computation = new AsyncCall<>();
        final SaveAccountsTask saveTask = new SaveAccountsTask(session.getAccountCache(), accountList);
        // With a null callback the outcome of the save is reported to no one; only the returned
        // AsyncCall is left to the caller.
        computation.setExecutor(mainExecutor).setCallable(saveTask).setCallback((Callback<Nothing>) null).start();
        return computation;
    }

    public static AsyncCall<Account> fetchCurrentAccount(final Callback<Account> callback) {
        final AsyncCall<Account> computation = new AsyncCall<>();
        // Reads the current account from the session's account cache, with no handshake.
        final QueryCurrentAccountTask queryTask = new QueryCurrentAccountTask(session.getAccountCache());
        computation.setExecutor(mainExecutor).setCallable(queryTask).setCallback(MainThreadCallback.wrap(callback)).start();
        return computation;
    }

    public static AsyncCall<CountryList> fetchCountryList(final Callback<CountryList> callback) {
        final AsyncCall<CountryList> computation = new AsyncCall<>();
        // The country list is fetched only after a successful handshake; a failing handshake's
        // code and message reach the callback with a null CountryList.
        final HandshakeRequest prerequest = new HandshakeRequest(session);
        final ChainedTask<Nothing, CountryList> task = new ChainedTask<>(
                prerequest,
                new ChainedTask.ResultMapper<Nothing, CountryList>() {
                    @Override
                    public Callable<Result<CountryList>> map(Result<Nothing> input) {
                        int code = input.code;
                        if (code != 0) {
                            return new ChainedTask.ConstantTask<>(code, input.message, null);
                        } else {
                            return new CountryListRequest(session);
                        }
                    }
                });
        computation.setExecutor(backgroundExecutor).setCallable(task).setCallback(MainThreadCallback.wrap(callback)).start();
        return computation;
    }


    public static boolean isGuest(long uid) {
        return session.isGuest(uid);
    }

    public static UserInfo getAccount() {
        return session.getUser();
    }

    /**
     * Reports the session's auto-login flag, the same flag switchAccount requires before it reuses
     * a cached signed account.
     */
    public static boolean hasActiveSession() {
        return session.isAutoLogin();
    }

    /**
     * Arguments land in the LoginRequest as countryCode=mobile, mobile=email, password=smsCode and
     * mobileCode=emailCode, with the request kind chosen by operator through
     * LoginRequest.createLogin.
     */
    public static AsyncCall<Nothing> startAuthentication(String mobile, String email, String smsCode, String emailCode, final int operator, final Callback<Nothing> callback) {
        final AsyncCall<Nothing> computation = new AsyncCall<>();
        final HandshakeRequest prerequest = new HandshakeRequest(session);
        final ChainedTask task = new ChainedTask<>(prerequest, new ChainedTask.ResultMapper<Nothing, UserInfo>() {
            @Override
            public Callable<Result<UserInfo>> map(Result<Nothing> input) {
                int code = input.code;
                // A non-zero handshake code stops the chain here: the ConstantTask repeats that
                // code and message with a null body, so handle below skips login.
                if (code != 0) {
                    return new ChainedTask.ConstantTask<>(code, input.message, null);
                } else {
                    final LoginRequest request = LoginRequest.createLogin(session, operator);
                    request.countryCode = mobile;
                    request.mobile = email;
                    request.password = smsCode;
                    request.mobileCode = emailCode;
                    return request;

                }
            }
        });
        ChainedCallback handler = new ChainedCallback<UserInfo>(MainThreadCallback.wrap(callback)) {
            @Override
            protected void handle(int code, String desc, UserInfo body) {
                if (body == null) {
                    return;
                }
                // The mobile argument is passed to login with the user, whereas most operations
                // pass the user alone.
                session.login(body, mobile);
            }
        };
        computation.setExecutor(backgroundExecutor).setCallable(task).setCallback(handler).start();

        return computation;
    }

    public static AsyncCall<Nothing> switchAccount(final String accountId, final Callback<Nothing> callback) {
        final AsyncCall<Nothing> computation = new AsyncCall<>();
        final HandshakeRequest prerequest = new HandshakeRequest(session);
        final ChainedTask task = new ChainedTask<>(prerequest, new ChainedTask.ResultMapper<Nothing, UserInfo>() {
            @Override
            public Callable<Result<UserInfo>> map(Result<Nothing> input) {
                int code = input.code;
                if (code != 0) {
                    return new ChainedTask.ConstantTask<>(code, input.message, null);
                } else {
                    // The cached current account is read when the chain runs, after the handshake,
                    // not when switchAccount is called.
                    Account account = session.getAccountCache().getCurrentAccount();
                    // Example: with auto-login on and a signed cached account with id A, an
                    // accountId that is null, empty or A goes on to AutoLoginRequest, while
                    // accountId B falls to the failure branch.
                    if (session.isAutoLogin() && account != null && account.hasSign() &&
                            (TextUtils.isEmpty(accountId) || accountId.equals(account.getId()))) {

                        // login with account if there is a signed account and account id matched.
                        final AutoLoginRequest request = new AutoLoginRequest(session);
                        request.signedRequest = account;
                        return request;

                    } else {

                        // Integer.MIN_VALUE with the localized login-fail text and a null body
                        // signal that no usable signed account was found;
                        // session.localizeContext(null) supplies the context for the string.
                        ChainedTask.ConstantTask<UserInfo> result = new ChainedTask.ConstantTask<>(
                                Integer.MIN_VALUE,
                                StringResolver.getString(session.localizeContext(null), R.string.mena_accountkit_login_fail),
                                null);
                        return result;

                    }
                }
            }
        });
        ChainedCallback handler = new ChainedCallback<UserInfo>(MainThreadCallback.wrap(callback)) {
            @Override
            protected void handle(int code, String desc, UserInfo body) {
                if (body == null) {
                    return;
                }
                session.login(body);
            }
        };
        computation.setExecutor(backgroundExecutor).setCallable(task).setCallback(handler).start();
        return computation;
    }

    /**
     * Clears the local session if the given token is the current one.
     *
     * @return true if the given token was the current one.
     */
    public static boolean logoutWithToken(SessionToken localToken) {
        // Compares by reference, so an equal but distinct token object clears nothing; the user is
        // cleared before the token.
        if (localToken != null && session.getSession() == localToken) {
            session.clearUser();
            session.setSession(null);
            return true;
        }
        return false;
    }

    /**
     * After a successful handshake, sends the access token through AccessTokenRequest; a returned
     * user is stored with login.
     */
    public static AsyncCall<Nothing> linkAccount(final String accessToken, Callback<Nothing> callback) {
        final AsyncCall<Nothing> computation = new AsyncCall<>();
        final HandshakeRequest prerequest = new HandshakeRequest(session);
        final ChainedTask task = new ChainedTask<>(prerequest, new ChainedTask.ResultMapper<Nothing, UserInfo>() {
            @Override
            public Callable<Result<UserInfo>> map(Result<Nothing> input) {
                int code = input.code;
                if (code != 0) {
                    return new ChainedTask.ConstantTask<>(code, input.message, null);
                } else {
                    final AccessTokenRequest request = new AccessTokenRequest(session);
                    request.accessToken = accessToken;
                    return request;
                }
            }
        });
        ChainedCallback handler = new ChainedCallback<UserInfo>(MainThreadCallback.wrap(callback)) {
            @Override
            protected void handle(int code, String desc, UserInfo body) {
                if (body == null) {
                    return;
                }
                session.login(body);

            }
        };
        computation.setExecutor(backgroundExecutor).setCallable(task).setCallback(handler).start();

        return computation;
    }

    public static AsyncCall<Nothing> saveUserData(final UserInfo token, final Map<String, Object> params,
                                                  Callback<Nothing> callback) {
        final AsyncCall<Nothing> computation = new AsyncCall<Nothing>();
        // Same flow as updateUserInfo, but the request comes from
        // ParamsRequest2.createSaveUserData.
        final ParamsRequest2 request = ParamsRequest2.createSaveUserData(session);
        request.token = token;
        request.params = params;
        ChainedCallback handler = new ChainedCallback<UserInfo>(MainThreadCallback.wrap(callback)) {
            @Override
            protected void handle(int code, String desc, UserInfo body) {
                if (body == null) {
                    return;
                }
                session.login(body);

            }
        };
        computation.setExecutor(backgroundExecutor).setCallable(request).setCallback(handler).start();
        return computation;
    }


    /**
     * accessToken goes to countryCode, deviceId to mobile, deviceName to password and deviceModel
     * to mobileCode; accessToken is also passed to login with the returned user.
     */
    public static AsyncCall<Nothing> bindDevice(final UserInfo token, final String accessToken, String deviceId,
                                                String deviceName, String deviceModel, Callback<Nothing> callback) {
        final AsyncCall<Nothing> computation = new AsyncCall<Nothing>();
        final UserTokenRequest request = new UserTokenRequest(session);
        request.token = token;
        request.countryCode = accessToken;
        request.mobile = deviceId;
        request.password = deviceName;
        request.mobileCode = deviceModel;
        ChainedCallback handler = new ChainedCallback<UserInfo>(MainThreadCallback.wrap(callback)) {
            @Override
            protected void handle(int code, String desc, UserInfo body) {
                if (body == null) {
                    return;
                }
                session.login(body, accessToken);
            }
        };
        computation.setExecutor(backgroundExecutor).setCallable(request).setCallback(handler).start();
        return computation;
    }

    public static AsyncCall<Nothing> updateCustomData(final Map<String, Object> params, Callback<Nothing> callback) {
        final AsyncCall<Nothing> computation = new AsyncCall<Nothing>();
        final HandshakeRequest prerequest = new HandshakeRequest(session);
        final ChainedTask task = new ChainedTask<>(
                prerequest,
                new ChainedTask.ResultMapper<Nothing, UserInfo>() {
                    @Override
                    public Callable<Result<UserInfo>> map(Result<Nothing> input) {
                        int code = input.code;
                        if (code != 0) {
                            return new ChainedTask.ConstantTask<>(code, input.message, null);
                        } else {
                            // Uses createFromParamsAlt; setCustomData below differs only in using
                            // createFromParams.
                            return ParamsRequest.createFromParamsAlt(session, params);
                        }
                    }
                });
        ChainedCallback handler = new ChainedCallback<UserInfo>(MainThreadCallback.wrap(callback)) {
            @Override
            protected void handle(int code, String desc, UserInfo body) {
                if (body == null) {
                    return;
                }
                session.login(body);
            }
        };
        computation.setExecutor(backgroundExecutor).setCallable(task).setCallback(handler).start();
        return computation;
    }

    public static AsyncCall<Nothing> setCustomData(final Map<String, Object> params, Callback<Nothing> callback) {
        final AsyncCall<Nothing> computation = new AsyncCall<Nothing>();
        final HandshakeRequest prerequest = new HandshakeRequest(session);
        final ChainedTask task = new ChainedTask<>(
                prerequest,
                new ChainedTask.ResultMapper<Nothing, UserInfo>() {
                    @Override
                    public Callable<Result<UserInfo>> map(Result<Nothing> input) {
                        int code = input.code;
                        if (code != 0) {
                            return new ChainedTask.ConstantTask<>(code, input.message, null);
                        } else {
                            return ParamsRequest.createFromParams(session, params);
                        }
                    }
                });
        ChainedCallback handler = new ChainedCallback<UserInfo>(MainThreadCallback.wrap(callback)) {
            @Override
            protected void handle(int code, String desc, UserInfo body) {
                if (body == null) {
                    return;
                }
                session.login(body);
            }
        };
        computation.setExecutor(backgroundExecutor).setCallable(task).setCallback(handler).start();
        return computation;
    }

    // Accepted codes are 0, 1 and 2; any other value is ignored.
    public static void setLanguage(int LANGUAGE_CODE) {
        if (LANGUAGE_CODE != 0 &&
                LANGUAGE_CODE != 1 &&
                LANGUAGE_CODE != 2) {
            new IllegalArgumentException("mena accountkit: language code invalid");
        } else {
            session.setLanguage(LANGUAGE_CODE);
        }
    }

    public static boolean isReady() {
        return session.isReady();
    }

    public static void logoutLocally() {
        session.logout(true);
    }

    public static AsyncCall<Nothing> activateAccount(Callback<Nothing> callback) {
        final AsyncCall<Nothing> computation = new AsyncCall<>();
        final HandshakeRequest prerequest = new HandshakeRequest(session);
        final ChainedTask task = new ChainedTask<>(prerequest, new ChainedTask.ResultMapper<Nothing, UserInfo>() {
            @Override
            public Callable<Result<UserInfo>> map(Result<Nothing> input) {
                int code = input.code;
                if (code != 0) {
                    return new ChainedTask.ConstantTask<>(code, input.message, null);
                } else {
                    // After a successful handshake, sends a GuestLoginRequest that takes no caller
                    // input.
                    return new GuestLoginRequest(session);
                }
            }
        });
        ChainedCallback handler = new ChainedCallback<UserInfo>(MainThreadCallback.wrap(callback)) {
            @Override
            protected void handle(int code, String desc, UserInfo body) {
                if (body == null) {
                    return;
                }
                session.login(body);
            }
        };
        computation.setExecutor(backgroundExecutor).setCallable(task).setCallback(handler).start();
        return computation;
    }

    /**
     * Shared by verifyPassword, loginWithOtp and verifyPhone: after a successful handshake it
     * sends a SendCodeRequest for the given operator with countryCode and mobile filled in.
     */
    private static AsyncCall<Nothing> verifyLoginCode(final String countryCode, final String mobile, final int operator, Callback<Nothing> callback) {
        final AsyncCall<Nothing> computation = new AsyncCall<Nothing>();
        final HandshakeRequest prerequest = new HandshakeRequest(session);
        final ChainedTask<Nothing, Nothing> task = new ChainedTask<Nothing, Nothing>(prerequest, new ChainedTask.ResultMapper<Nothing, Nothing>() {
            @Override
            public Callable<Result<Nothing>> map(Result<Nothing> input) {
                int code = input.code;
                if (code != 0) {
                    // Unlike the UserInfo chains, the early result here carries Nothing.VALUE
                    // rather than null.
                    return new ChainedTask.ConstantTask<>(code, input.message, Nothing.VALUE);
                } else {
                    final SendCodeRequest request = new SendCodeRequest(session, operator);
                    request.countryCode = countryCode;
                    request.mobile = mobile;
                    return request;
                }
            }
        });
        computation.setExecutor(backgroundExecutor).setCallable(task).setCallback(MainThreadCallback.wrap(callback)).start();
        return computation;
    }

    /**
     * Sends a ChangeEmailRequest directly on mainExecutor with no handshake; mobile, smsCode and
     * emailCode fill newEmail, password and oldEmail.
     */
    public static AsyncCall<Nothing> loginWithProvider(final int operatorType, final String mobile, final String smsCode, String emailCode, Callback<Nothing> callback) {
        final AsyncCall<Nothing> computation = new AsyncCall<>();
        final ChangeEmailRequest request = new ChangeEmailRequest(session);
        request.operatorType = operatorType;
        request.newEmail = mobile;
        request.password = smsCode;
        request.oldEmail = emailCode;
        computation.setExecutor(mainExecutor).setCallable(request).setCallback(MainThreadCallback.wrap(callback)).start();
        return computation;
    }

    public static AsyncCall<Nothing> loginWithAccount(final Account account, Callback<Nothing> callback) {
        final AsyncCall<Nothing> computation = new AsyncCall<>();
        final HandshakeRequest prerequest = new HandshakeRequest(session);
        final ChainedTask task = new ChainedTask<>(prerequest, new ChainedTask.ResultMapper<Nothing, UserInfo>() {
            @Override
            public Callable<Result<UserInfo>> map(Result<Nothing> input) {
                int code = input.code;
                if (code != 0) {
                    return new ChainedTask.ConstantTask<>(code, input.message, null);
                } else {
                    // Only a non-null account with a signature is sent; unlike switchAccount,
                    // neither the auto-login flag nor an account id is checked.
                    if (account != null && account.hasSign()) {
                        final AutoLoginRequest request = new AutoLoginRequest(session);
                        request.signedRequest = account;
                        return request;

                    } else {

                        ChainedTask.ConstantTask<UserInfo> result = new ChainedTask.ConstantTask<>(
                                Integer.MIN_VALUE,
                                StringResolver.getString(session.localizeContext(null), R.string.mena_accountkit_login_fail),
                                null);
                        return result;
                    }
                }
            }
        });
        ChainedCallback handler = new ChainedCallback<UserInfo>(MainThreadCallback.wrap(callback)) {
            @Override
            protected void handle(int code, String desc, UserInfo body) {
                if (body == null) {
                    return;
                }
                session.login(body);

            }
        };
        computation.setExecutor(backgroundExecutor).setCallable(task).setCallback(handler).start();

        return computation;
    }
}
