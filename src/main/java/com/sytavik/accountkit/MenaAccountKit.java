/*
 * Gives the SDK's static entry points. State queries and session actions go straight to
 * AccountKitClient. login, supplementGuest and showMineAccount register an
 * ActivityResultDispatcher that holds the callback and the target activity class, then start
 * AssistActivity. The callback is therefore reached through AssistActivity's result handling, not
 * through the caller's own activity results.
 */
package com.sytavik.accountkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sytavik.accountkit.activity.ActivityResultDispatcher;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.account.UserInfo;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.MenaUser;
import com.sytavik.accountkit.common.Nothing;

public class MenaAccountKit {

    /**
     * The flags are separate bits, so callers may OR them together; LoginActivity tests them in
     * the order auto, manual, supplement.
     */
    public static int LOGIN_FLAG_UI_AUTO = 1;
    public static int LOIN_FLAG_UI_MANUAL = 2;
    public static int LOGIN_FLAG_UI_SUPPLEMENT = 4;

    private MenaAccountKit() { }

    public static final int MINE_RESULT_USER_CHANGE = 0;
    public static final int MINE_RESULT_LOGOUT = -1000;
    public static final int MINE_RESULT_EXIT = -2000;

    public static boolean existRecord() {
        return AccountKitClient.isReady();
    }

    /**
     * Needs both a token and a user; getUser returns null when the client has no account.
     */
    public static boolean isLogin() {
        return AccountKitClient.getToken() != null && getUser() != null;
    }

    public static MenaUser getUser() {
        UserInfo info = AccountKitClient.getAccount();
        return info == null ? null : info.toMenaUser();
    }

    public static void updateLanguage(int language) {
        AccountKitClient.setLanguage(language);
    }

    public static void init(Context context, MenaAccountKitOptions options) {
        AccountKitClient.initialize(context, options);
    }

    /**
     * setInvoker must run before startActivity, because AssistActivity.onCreate reads and clears
     * the single static invoker. A second launch before the first activity is created replaces the
     * first dispatcher and its callback.
     */
    public static void login(Activity activity, int flags, Callback<Nothing> callback) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra(LoginActivity.FLAG, flags);

        AssistActivity.setInvoker(new ActivityResultDispatcher(callback, LoginActivity.class));
        activity.startActivity(intent);
    }

    public static void logout(Context context) {
        AccountKitClient.logoutLocally();
    }

    public static void silenceAutoLogin(String userId, Callback<Nothing> callback) {
        AccountKitClient.switchAccount(userId, callback);
    }

    public static void guestLogin(Activity activity, Callback<Nothing> callback) {
        AccountKitClient.activateAccount(callback);
    }

    public static boolean isGuest(long uid) {
        return AccountKitClient.isGuest(uid);
    }

    /**
     * Forces the supplement flag alone, so LoginActivity goes straight to the supplement page with
     * this token.
     */
    public static void supplementGuest(Activity activity, String token, Callback<Nothing> callback) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra(LoginActivity.FLAG, LOGIN_FLAG_UI_SUPPLEMENT);
        intent.putExtra(LoginActivity.ACCESS_TOKEN, token);

        AssistActivity.setInvoker(new ActivityResultDispatcher(callback, LoginActivity.class));
        activity.startActivity(intent);
    }

    /**
     * No flag extra is put here; the dispatcher's target is MineActivity rather than
     * LoginActivity.
     */
    public static void showMineAccount(Activity activity, Callback<Nothing> callback) {

        Intent intent = new Intent(activity, AssistActivity.class);

        AssistActivity.setInvoker(new ActivityResultDispatcher(callback, MineActivity.class));

        activity.startActivity(intent);
    }

}
