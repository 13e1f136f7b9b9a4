// Stand-in for the Facebook SDK's ShareDialog (share SDK, not rebuilt). The native dialog needs
// the Facebook app; AUTOMATIC falls back to a share that completes as an activity result on the
// registered request code: RESULT_OK (with Sharer.EXTRA_POST_ID) is a share, RESULT_CANCELED a
// cancel. Content without a link fails when setShouldFailOnDataError is on.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public enum Mode { AUTOMATIC, NATIVE, WEB, FEED }

    private final Activity activity;
    private boolean shouldFailOnDataError;
    private FacebookCallback<Sharer.Result> callback;
    private boolean pending;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void setShouldFailOnDataError(boolean shouldFailOnDataError) {
        this.shouldFailOnDataError = shouldFailOnDataError;
    }

    public boolean canShow(ShareLinkContent content, Mode mode) {
        if (mode == Mode.NATIVE) {
            return FacebookSdk.isFacebookAppInstalled(activity);
        }
        return true;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<Sharer.Result> callback, int requestCode) {
        this.callback = callback;
        manager.registerCallback(requestCode, (resultCode, data) -> {
            if (!pending) {
                return false;
            }
            pending = false;
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(Sharer.EXTRA_POST_ID)));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("share failed: result " + resultCode));
            }
            return true;
        });
    }

    public void show(ShareLinkContent content, Mode mode) {
        if (shouldFailOnDataError && (content == null || content.getContentUrl() == null)) {
            if (callback != null) {
                callback.onError(new FacebookException("share content has no link"));
            }
            return;
        }
        pending = true;
    }
}
