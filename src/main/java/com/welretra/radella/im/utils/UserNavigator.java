package com.welretra.radella.im.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

/** Opens a user's page through its route ("/user/main" with the user id as "uid"). */
public final class UserNavigator {
    private static final String USER_MAIN = "/user/main";

    private UserNavigator() {
    }

    public static void openUserMain(Context context, long userId) {
        ARouter.getInstance().build(USER_MAIN).withLong("uid", userId).navigation(context);
    }

    /** Shares the portrait view in the transition when the view sits in an activity. */
    public static void openUserMainWithTransition(Context context, View portraitView, long userId) {
        Postcard postcard = ARouter.getInstance().build(USER_MAIN).withLong("uid", userId);
        Activity activity = getActivity(context);
        if (activity == null) {
            postcard.navigation(context);
            return;
        }
        ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(activity, portraitView, "transition_portrait");
        postcard.withOptionsCompat(options).navigation(activity);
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
