package com.welretra.radella.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.afollestad.materialcamera.internal.BaseCaptureActivity;
import com.welretra.radella.ui.post.RecordActivity;
import com.welretra.radella.ui.post.RecordOldActivity;

import java.io.File;

/**
 * Settings of the video capture screen, handed to it in the intent: RecordActivity (Camera2) from
 * Lollipop on, RecordOldActivity before. The result comes back to the activity under the request
 * code given to start.
 */
public class CameraConfig {

    private final Activity activity;
    private final Intent intent;

    public CameraConfig(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? RecordActivity.class : RecordOldActivity.class);
    }

    /** Folder of the recordings; null keeps them in the app's cache folder. */
    public CameraConfig saveDir(File dir) {
        if (dir != null) {
            intent.putExtra(BaseCaptureActivity.EXTRA_SAVE_DIR, dir.getAbsolutePath());
        }
        return this;
    }

    public CameraConfig showPortraitWarning(boolean show) {
        intent.putExtra("mcam_show_portrait_warning", show);
        return this;
    }

    public CameraConfig allowRetry(boolean allow) {
        intent.putExtra(BaseCaptureActivity.EXTRA_ALLOW_RETRY, allow);
        return this;
    }

    public CameraConfig autoSubmit(boolean autoSubmit) {
        intent.putExtra(BaseCaptureActivity.EXTRA_AUTO_SUBMIT, autoSubmit);
        return this;
    }

    /** The longest recording, counted down on the screen. */
    public CameraConfig countdownSeconds(int seconds) {
        intent.putExtra(BaseCaptureActivity.EXTRA_LENGTH_LIMIT, seconds * 1000L);
        return this;
    }

    public CameraConfig defaultToFrontFacing(boolean front) {
        intent.putExtra(BaseCaptureActivity.EXTRA_FRONT_FACING, front);
        return this;
    }

    public CameraConfig channelId(String channelId) {
        intent.putExtra("channelId", channelId);
        return this;
    }

    public void start(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
