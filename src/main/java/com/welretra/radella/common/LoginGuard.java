/*
 * Gates an action behind the user session. If the user is logged in, the caller gets true and must
 * run the action itself; otherwise a login flow starts, false is returned, and the action runs
 * later only if login answers with code 0. The View overloads find the hosting Activity and return
 * false unless it is a LoginGuardActivity, while the Activity overloads cast to that type without
 * checking it.
 */
package com.welretra.radella.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.locale.ToastUtil;

import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.util.ViewUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class LoginGuard {

    private LoginGuard(){
    }

    /**
     * No hint toast; auto-login is chosen from the stored token.
     */
    public static boolean runIfLoggedIn(final View view, Runnable action){
        return runIfLoggedIn(view, false, action);
    }

    public static boolean isLoggedIn(Context context){
        return UserSessionManager.getInstance(context).isLoggedIn();
    }

    /**
     * Precondition: activity must be a LoginGuardActivity, or the casts in the callbacks below
     * throw. On the logged-in path action is never run here.
     */
    public static boolean requireLogin(final Activity activity, boolean showHint, boolean autoLogin, final Runnable action){
        boolean loggedIn = isLoggedIn(activity);
        if(!loggedIn){
            if(showHint){
                ToastUtil.showToastRes(activity, R.string.login_in_action);
            }

            // The subscription ends when the activity is destroyed, so if that happens first, the
            // result and the action are dropped.
            UserSessionManager.getInstance(activity.getApplicationContext())
                    .loginWithOption(activity,autoLogin).observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            ((LoginGuardActivity)activity).setProgressVisible(false);
                        }
                    })
                    .as(((LoginGuardActivity)activity).autoDisposeUntilDestroy())
                    .subscribe(new Consumer<MResponse<?>>() {
                        @Override
                        public void accept(MResponse<?> result) {
                            ((LoginGuardActivity)activity).hideProgress();
                            // -2000: login was cancelled by the user, no message shown
                            if(result.getCode()!=-2000
                                    && result.getCode() != 0){
                                ToastUtil.showToast(activity, result.getMessage());
                            }
                            // Exceptions from the action are caught and printed, so they never
                            // reach the subscriber's error path.
                            if(result.getCode()==0){
                                try{
                                    if(action!=null){
                                        action.run();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            // False means a login is pending, not that it failed.
            return false;
        }


        return true;
    }

    public static boolean requireLogin(final Activity activity, boolean showDialogIfNotLogin, final Runnable action) {
        // Auto-login is preferred only when the stored token is non-empty; a null or empty token
        // gives false.
        boolean autoLoginPrefered = !TextUtils.isEmpty(UserSessionManager.getInstance(activity).getStoredToken());
        return requireLogin(activity,showDialogIfNotLogin,autoLoginPrefered, action);
    }

    /**
     * If the view is not hosted by a LoginGuardActivity, this returns false without starting a
     * login, the same value as not logged in.
     */
    public static boolean runIfLoggedIn(final View view, boolean showDialogIfNotLogin, final Runnable action){
        final Activity activity = ViewUtils.findActivity(view);
        if (!(activity instanceof LoginGuardActivity)) {
            return false;
        }
        return requireLogin(activity, showDialogIfNotLogin, action);
    }

    /**
     * Same as the overload above, but the caller sets autoLogin instead of it being taken from the
     * stored token.
     */
    public static boolean runIfLoggedIn(final View view, boolean showDialogIfNotLogin, boolean autoLogin, final Runnable action){
        final Activity activity = ViewUtils.findActivity(view);
        if (!(activity instanceof LoginGuardActivity)) {
            return false;
        }
        return requireLogin(activity, showDialogIfNotLogin, autoLogin, action);
    }

    public static boolean isLifetimeMember(Context context){
        // Only a user id exactly equal to Long.MAX_VALUE counts as lifetime.
        long LIFETIME_USERID = Long.MAX_VALUE;
        long userId = UserSessionManager.getInstance(context).getUserId();
        return (userId == LIFETIME_USERID);
    }


}
