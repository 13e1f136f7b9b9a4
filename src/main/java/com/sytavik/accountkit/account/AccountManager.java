/*
 * Holds the shared login state: the current session, the logged-in user, device and session ids,
 * language choice and a cache of stored accounts. init must run first, since it keeps the
 * application context and creates the AccountCache that isReady, login and isGuest use. Request
 * classes read base URLs, the session and the user from here. login stores the account and starts
 * KeepAliveAlarm ticking.
 */
package com.sytavik.accountkit.account;

import android.content.Context;

import com.sytavik.accountkit.account.cache.Account;
import com.sytavik.accountkit.account.cache.AccountCache;
import com.sytavik.accountkit.api.AccountKitConfig;
import com.sytavik.accountkit.util.LocaleUtils;
import com.sytavik.accountkit.util.PrefsUtils;

import java.util.Locale;

public class AccountManager  {

    /**
     * Session and user are read and written under this object's lock through the synchronized
     * accessors.
     */
    private SessionToken session;
    private String deviceToken;
    private String sessionId;
    private String baseUrl = AccountKitConfig.COMMUNICATION_URL;
    private String altBaseUrl = AccountKitConfig.BASE_URL;
    private Context context;
    private AccountCache accountCache;
    private int languageIndex = 0;
    private UserInfo user;
    private int retryCount = 0;
    private boolean debug;

    public AccountManager() {
    }

    /**
     * A non-null session starts KeepAliveAlarm with getContext, so init must already have set the
     * context; null only clears the session.
     */
    public synchronized void setSession(SessionToken session) {
        this.session = session;
        if (session != null) KeepAliveAlarm.startTicking(getContext());
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, and resets session and user
        // before a new cache is built.
        this.context = context.getApplicationContext();
        setSession(null);
        setUser(null);
        accountCache = new AccountCache(this.context);
    }

    public String getBaseUrl(String tag) {
        // tag must be non-null; only ACCOUNT_TAG gets altBaseUrl, and every other tag gets
        // baseUrl.
        if (tag.equals(ApiConstants.ACCOUNT_TAG)) {
            return altBaseUrl;
        } else {
            return baseUrl;
        }
    }

    /**
     * Index 1 forces Arabic; index 0 follows the device locale when it is Arabic or English; every
     * other case, such as index 0 on a French device or index 2, gives English.
     */
    public String getLanguage() {
        if (languageIndex == 1) return LocaleUtils.getLanguageOf("ar");
        if (languageIndex == 0) {
            if (LocaleUtils.isLanguage(Locale.getDefault(), "ar") || LocaleUtils.isLanguage(Locale.getDefault(), "en")) {
                return LocaleUtils.getCurrentLanguage();
            }
        }
        return LocaleUtils.getLanguageOf("en");
    }

    public boolean isReady() {
        return accountCache.hasAccounts();
    }

    public Context getContext() {
        return context;
    }

    public String getDeviceToken() {
        // Never returns null; an unset token reads as an empty string.
        return deviceToken == null ? "" : deviceToken;
    }

    public String getSessionId() {
        return sessionId == null ? "" : sessionId;
    }

    public synchronized SessionToken getSession() {
        return session;
    }

    public synchronized String getSessionToken() {
        return session == null ? null : session.token;
    }

    public synchronized AccountCache getAccountCache() {
        return this.accountCache;
    }

    public synchronized UserInfo getUser() {
        return this.user;
    }

    public boolean isDebug() {
        return debug;
    }

    public void clearUser() {
        setUser(null);
    }

    public String getDebugFlag() {
        return isDebug() ? "1" : "0";
    }

    public String getUserAgent() {
        return "";
    }

    /**
     * Clears only the in-memory user; the session and cached accounts stay, and auto login is
     * turned off only when asked.
     */
    public void logout(boolean clearAutoLogin) {
        setUser(null);
        if (clearAutoLogin) setAutoLogin(false);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public Context localizeContext(Context context) {
        // A null context falls back to the application context; then only an Arabic language gets
        // an Arabic locale, and everything else gets English.
        if (context == null) context = this.context;
        String language = getLanguage();
        if (LocaleUtils.isLanguage(new Locale("ar"), language)) {
            return LocaleUtils.wrapContextWithLocale("ar", context);
        } else {
            return LocaleUtils.wrapContextWithLocale("en", context);
        }
    }

    /**
     * Auto login is switched on only when the saved account carries a sign; it is never switched
     * off here.
     */
    private void applyLogin(UserInfo user, String sign) {
        AccountCache cache = getAccountCache();
        Account account = Account.fromLoginInfo(user, sign);
        cache.saveAccount(account);
        if (account.hasSign()) {
            setAutoLogin(true);
        }
    }

    public void login(UserInfo user) {
        login(user, null);
    }

    public void login(UserInfo user, String sign) {
        // A null user is ignored, so no account is cached and no heartbeat starts.
        if (user == null) return;
        setUser(user);
        applyLogin(user, sign);
        // 开启心跳
        KeepAliveAlarm.startTicking(getContext());
    }

    public synchronized void setUser(UserInfo user) {
        this.user = user;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isAutoLogin() {
        // Defaults to true when the preference has never been written.
        return PrefsUtils.getBoolean(context, "auto_login", true);
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    public boolean setAutoLogin(boolean autoLogin) {
        return PrefsUtils.putBoolean(context, "auto_login", autoLogin);
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setLanguage(int index) {
        this.languageIndex = index;
    }

    /**
     * Whether the cached account with this uid is a guest.
     */
    public boolean isGuest(long uid) {
        return accountCache.isGuest(uid);
    }
}
