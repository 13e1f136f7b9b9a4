// Stand-in for the Facebook SDK's FacebookSdk (sign-in and share SDK, not rebuilt): remembers the
// application context it was initialised with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * True when the Facebook app is installed, which native dialogs need.
     */
    static boolean hasFacebookApp(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isFacebookAppInstalled(Context context) {
        return hasFacebookApp(context);
    }
}
