package com.welretra.radella.im.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;

/** Opens a user's page through its route ("/user/main" with the user id as "uid"). */
public final class UserNavigator {
    private static final String USER_MAIN = "/user/main";

    private UserNavigator() {
    }

    public static void openUserMain(Context context, long userId) {
        ARouter.getInstance().build(USER_MAIN).withLong("uid", userId).navigation(context);
    }

    /**
     * Opens the page from the activity that shows the portrait view. (ARouter takes transition
     * options only as the old support library's ActivityOptionsCompat, so the page opens without
     * the shared portrait.)
     */
    public static void openUserMainWithTransition(Context context, View portraitView, long userId) {
        Activity activity = getActivity(context);
        openUserMain(activity != null ? activity : context, userId);
    }

    /** The activity behind a context, unwrapping context wrappers; null when there is none. */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
