/*
 * Video capture screen built on the material-camera capture activity with a Camera2 fragment, from
 * which the user can publish a recording, pick an existing video, or post a YouTube link. The
 * "channelId" extra decides whether the folder and YouTube screens are started with a channel.
 * After recording, onShowPreview either returns or uses the file directly or opens the publish
 * screen. An EventBus subscription, registered in onCreate and removed in onDestroy, closes this
 * screen when a PostSuccessEvent is posted. On destroy, the recorded output is announced to the
 * media scanner so it can appear in media store queries.
 */
package com.welretra.radella.ui.post;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialcamera.TimeLimitReachedException;
import com.afollestad.materialcamera.internal.BaseCameraFragment;
import com.afollestad.materialcamera.internal.BaseCaptureActivity;
import com.afollestad.materialcamera.internal.Camera2Fragment;
import com.welretra.radella.R;
import com.welretra.radella.model.event.PostSuccessEvent;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;
import com.welretra.radella.utils.CameraConfig;
import com.welretra.radella.widget.DialogBuilder;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecordActivity extends BaseCaptureActivity implements BaseCameraFragment.ActionInterface {

    /**
     * Called by the base activity to obtain its camera fragment. Keeping the reference lets
     * onDestroy read the output uri, and setActionInterface routes clickFolder and clickYouTuber
     * to this activity.
     */
    @Override
    public Fragment getFragment() {
        cameraFragment = Camera2Fragment.newInstance();
        cameraFragment.setActionInterface(this);
        return cameraFragment;
    }

    protected Toolbar toolbar;
    private String channelId;

    @Override
    public void setCreateContentView() {
        setContentView(R.layout.activity_videocapture);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place when the base class builds its
        // views.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        channelId = getIntent().getStringExtra("channelId");
        toolbar = findViewById(R.id.common_toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            toolbar.setVisibility(View.VISIBLE);
        }
        View v = findViewById(R.id.ll_main);
        if(v != null){
            // An Arabic locale lays ll_main out right to left; every other language is forced to
            // left to right.
            if("ar".equals(((core.infra.app.AppComponent) getApplication()).locale().getLanguage())){
                v.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }else{
                v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // True is returned without inflating any items, so the action bar gets no menu entries
        // from this screen.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onShowPreview(String filePath, boolean isDeleting) {
        // A null path cancels the capture and returns a TimeLimitReachedException under
        // "mcam_error". A real path is used directly only when auto-submit is on and the clip is
        // being deleted, retry is disallowed, or there is no length limit. Otherwise the publish
        // screen opens; startRecording sets autoSubmit(false), so it takes that branch.
        if ((shouldAutoSubmit() && (isDeleting || !allowRetry() || !hasLengthLimit())) || filePath == null) {
            if (filePath == null) {
                setResult(RESULT_CANCELED, new Intent().putExtra("mcam_error", new TimeLimitReachedException()));
                finish();
            } else {
                useVideo(filePath);
            }
        }else{
            if ((!hasLengthLimit() || !shouldAutoSubmit()) || !continueTimerInPlayback()) {
                // The recording start is reset to -1 unless a length limit, auto-submit and
                // continuing the timer into playback all apply together.
                setRecordingStart(-1);
            }
            if (channelId == null) {
                PublishPostActivity.startVideo(this, filePath);
            } else {
                PublishPostActivity.startVideo(this, filePath);
            }
        }
    }

    @Override
    public void clickFolder() {
        if (channelId == null) {
            VideoFolderActivity.startFolder(this);
        } else {
            VideoFolderActivity.startFolderForChannel(this, channelId);
        }
    }

    @Override
    public void clickYouTuber() {
        View inputView = LayoutInflater.from(this).inflate(R.layout.dialog_input_you_tube, null);
        final EditText youTubeIdInput = inputView.findViewById(R.id.et_you_tube_id);
        AlertDialog.Builder builder = DialogBuilder.newBuilder(this);
        builder.setView(inputView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String youTubeUrl = youTubeIdInput.getText().toString();
                if (channelId == null) {
                    PostYouTubeActivity.start(RecordActivity.this, youTubeUrl);
                }else {
                    PostYouTubeActivity.startWithChannel(RecordActivity.this, youTubeUrl, channelId);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // AlertDialog.getButton returns the button only after show(), so it must be disabled here
        // rather than before; it starts disabled because the field starts empty.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        youTubeIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This check runs after every edit, so deleting characters back below the prefix
                // disables OK again.
                if (s == null || "".equals(s.toString()) || !s.toString().startsWith("https://youtu.be")) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });
    }

    private Camera2Fragment cameraFragment = null;

    /**
     * The save folder is created only when storage write permission is granted; otherwise dir
     * stays null and null is passed to saveDir.
     */
    public static void startRecording(Activity activity) {
        File dir = null;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            dir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.welretra_camera));
            dir.mkdirs();
        }
        // Recording options: portrait warning off, retries allowed, no auto-submit, back camera by
        // default, a 10 second countdown.
        new CameraConfig(activity)
                .saveDir(dir)
                .showPortraitWarning(false)
                .allowRetry(true)
                .autoSubmit(false)
                .countdownSeconds(10).defaultToFrontFacing(false)
                .start(6969);
    }

    /**
     * Same setup as startRecording, with channelId added to the configuration.
     */
    public static void startRecordingForChannel(Activity activity, String channelId) {
        File dir = null;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            dir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.welretra_camera));
            dir.mkdirs();
        }
        new CameraConfig(activity)
                .saveDir(dir)
                .showPortraitWarning(false)
                .allowRetry(true)
                .autoSubmit(false)
                .countdownSeconds(10).defaultToFrontFacing(false)
                .channelId(channelId)
                .start(6969);
    }

    @Subscribe
    public void onEvent(PostSuccessEvent postSuccessEvent) {
       finish();
    }

    @Override
    protected void onDestroy() {
        // On KitKat and later only the output file is scanned; older versions broadcast
        // MEDIA_MOUNTED for the whole external storage root instead.
        if(cameraFragment != null && !TextUtils.isEmpty(cameraFragment.getOutputUri())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse(cameraFragment.getOutputUri());
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        }
        // Unregistering here pairs with the register call in onCreate, before the base class tears
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
