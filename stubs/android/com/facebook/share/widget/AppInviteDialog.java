// Stand-in for the Facebook SDK's AppInviteDialog (share SDK, not rebuilt). Invites need the
// Facebook app, which this host does not have, so canShow() is false unless it is installed.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static final String ACTION_INVITE = "com.facebook.platform.APP_INVITE";
    private static Activity lastHost;

    public static boolean canShow() {
        return lastHost != null && FacebookSdk.isFacebookAppInstalled(lastHost);
    }

    public static void show(Activity activity, AppInviteContent content) {
        lastHost = activity;
        if (FacebookSdk.isFacebookAppInstalled(activity)) {
            activity.startActivity(new Intent(ACTION_INVITE).setPackage("com.facebook.katana")
                    .putExtra("applink_url", content.getApplinkUrl())
                    .putExtra("preview_image_url", content.getPreviewImageUrl()));
        }
    }
}
