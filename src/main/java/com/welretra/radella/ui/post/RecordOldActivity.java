/*
 * Video capture screen built on the material-camera capture activity with a CameraFragment, from
 * which the user can publish a recording, pick an existing video, or post a YouTube link. The
 * "channelId" extra decides whether the folder and YouTube screens are started with a channel.
 * After recording, onShowPreview either returns or uses the file directly or opens the publish
 * screen. An EventBus subscription, registered in onCreate and removed in onDestroy, closes the
 * screen on a PostSuccessEvent, and onDestroy announces the recorded output to the media scanner.
 */
package com.welretra.radella.ui.post;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import com.afollestad.materialcamera.internal.CameraFragment;
import com.welretra.radella.R;
import com.welretra.radella.model.event.PostSuccessEvent;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecordOldActivity extends BaseCaptureActivity implements BaseCameraFragment.ActionInterface{

    /**
     * Supplies the base activity's camera fragment. The kept reference is read in onDestroy, and
     * setActionInterface delivers the folder and YouTube button clicks here.
     */
    @Override
    public Fragment getFragment() {
        cameraFragment = CameraFragment.newInstance();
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
        // The theme must be applied before super.onCreate builds the views.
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
            // An Arabic locale lays ll_main out right to left; all other languages are forced to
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
        // No items are inflated, so this screen adds no menu entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onShowPreview(String filePath, boolean isDeleting) {
        // A null path cancels with a TimeLimitReachedException under "mcam_error". A real path is
        // used directly only under auto-submit combined with deleting, no retry, or no length
        // limit; in every other case the publish screen opens.
        if ((shouldAutoSubmit() && (isDeleting || !allowRetry() || !hasLengthLimit())) || filePath == null) {
            if (filePath == null) {
                setResult(RESULT_CANCELED, new Intent().putExtra("mcam_error", new TimeLimitReachedException()));
                finish();
            } else {
                useVideo(filePath);
            }
        }else{
            // The recording start is reset to -1 unless the length limit, auto-submit and
            // continued playback timer all apply.
            if ((!hasLengthLimit() || !shouldAutoSubmit()) || !continueTimerInPlayback()) {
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
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setView(inputView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String youTubeUrl = youTubeIdInput.getText().toString();
                if (channelId == null) {
                    PostYouTubeActivity.start(RecordOldActivity.this, youTubeUrl);
                }else {
                    PostYouTubeActivity.startWithChannel(RecordOldActivity.this, youTubeUrl, channelId);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // getButton works only after show(), so this line must follow it; OK starts disabled
        // because the field is empty.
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
                // This check runs on every edit, so the button follows the current text in both
                // directions.
                if (s == null || "".equals(s.toString()) || !s.toString().startsWith("https://youtu.be")) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });

    }


    private CameraFragment cameraFragment = null;

    @Subscribe
    public void onEvent(PostSuccessEvent postSuccessEvent) {
       finish();
    }

    @Override
    protected void onDestroy() {
        // On KitKat and later only the output file is scanned; older versions broadcast
        // MEDIA_MOUNTED for the external storage root.
        if(!TextUtils.isEmpty(cameraFragment.getOutputUri())) {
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
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
