// Stand-in for the Material Camera library's capture screen (com.afollestad.materialcamera, not
// served). The subclass sets the content view (with a view whose id is "container") and hands the
// camera fragment; the settings come from the intent that the app's CameraConfig builds. A finished
// recording goes to onShowPreview; useVideo returns the file to the caller.
package com.afollestad.materialcamera.internal;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public abstract class BaseCaptureActivity extends AppCompatActivity {

    public static final String EXTRA_SAVE_DIR = "mcam_save_dir";
    public static final String EXTRA_ALLOW_RETRY = "mcam_allow_retry";
    public static final String EXTRA_AUTO_SUBMIT = "mcam_auto_submit";
    public static final String EXTRA_LENGTH_LIMIT = "mcam_length_limit";
    public static final String EXTRA_CONTINUE_TIMER = "mcam_continue_timer";
    public static final String EXTRA_FRONT_FACING = "mcam_front_facing";

    private long recordingStart = -1;

    public abstract Fragment getFragment();

    public abstract void setCreateContentView();

    /** A recording ended: its file, and whether the user is throwing it away. */
    public abstract void onShowPreview(String outputUri, boolean isDeleting);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCreateContentView();
        if (savedInstanceState == null) {
            int container = getResources().getIdentifier("container", "id", getPackageName());
            getFragmentManager().beginTransaction().replace(container, getFragment()).commit();
        }
    }

    public File getSaveDir() {
        String dir = getIntent().getStringExtra(EXTRA_SAVE_DIR);
        return dir != null ? new File(dir) : getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
    }

    public boolean allowRetry() {
        return getIntent().getBooleanExtra(EXTRA_ALLOW_RETRY, true);
    }

    public boolean shouldAutoSubmit() {
        return getIntent().getBooleanExtra(EXTRA_AUTO_SUBMIT, false);
    }

    /** The longest recording in milliseconds; -1 for none. */
    public long getLengthLimit() {
        return getIntent().getLongExtra(EXTRA_LENGTH_LIMIT, -1);
    }

    public boolean hasLengthLimit() {
        return getLengthLimit() > 0;
    }

    public boolean continueTimerInPlayback() {
        return getIntent().getBooleanExtra(EXTRA_CONTINUE_TIMER, false);
    }

    public boolean defaultToFrontFacing() {
        return getIntent().getBooleanExtra(EXTRA_FRONT_FACING, false);
    }

    public long getRecordingStart() {
        return recordingStart;
    }

    public void setRecordingStart(long start) {
        recordingStart = start;
    }

    /** Hands the recorded file back to the screen that started the capture. */
    public void useVideo(String outputUri) {
        if (outputUri != null) {
            setResult(RESULT_OK, new Intent().setDataAndType(Uri.fromFile(new File(outputUri)), "video/mp4"));
        }
        finish();
    }
}
