package com.welretra.radella.utils;

import android.app.Activity;

import com.welretra.radella.face.camera.CameraActivity;

import java.io.File;

/**
 * Starts the app's camera screen to record a video for a result. The old recorder's options are
 * kept for the caller (saveDir(), channelId() for the screen that publishes); the device camera
 * screen records with its own settings.
 */
public class CameraConfig {
    private final Activity activity;
    private File saveDir;
    private String channelId;
    private boolean showPortraitWarning;
    private boolean allowRetry;
    private boolean autoSubmit;
    private int countdownSeconds;
    private boolean defaultToFrontFacing;

    public CameraConfig(Activity activity) {
        this.activity = activity;
    }

    public CameraConfig saveDir(File dir) {
        saveDir = dir;
        return this;
    }

    public CameraConfig showPortraitWarning(boolean show) {
        showPortraitWarning = show;
        return this;
    }

    public CameraConfig allowRetry(boolean allow) {
        allowRetry = allow;
        return this;
    }

    public CameraConfig autoSubmit(boolean auto) {
        autoSubmit = auto;
        return this;
    }

    public CameraConfig countdownSeconds(int seconds) {
        countdownSeconds = seconds;
        return this;
    }

    public CameraConfig defaultToFrontFacing(boolean front) {
        defaultToFrontFacing = front;
        return this;
    }

    public CameraConfig channelId(String id) {
        channelId = id;
        return this;
    }

    public File getSaveDir() {
        return saveDir;
    }

    public String getChannelId() {
        return channelId;
    }

    public void start(int requestCode) {
        CameraActivity.startVideoCapture(activity, requestCode);
    }
}
