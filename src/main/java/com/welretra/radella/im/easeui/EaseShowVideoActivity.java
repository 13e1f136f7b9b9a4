/*
 * Reads the EMMessage from the "msg" extra and, when it is missing or not a video, shows a toast
 * and closes. Otherwise it plays the local file if one exists. If not, it shows the spinner, sets
 * a status callback on the message and asks the chat manager to download the attachment. The
 * callback's success and error both touch views, so each goes through runOnUiThread before playing
 * or finishing.
 */
package com.welretra.radella.im.easeui;

import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVideoMessageBody;
import com.sytavik.welretra.lib.ui.BaseActivity;
import com.welretra.radella.im.R;

import java.io.File;

/**
 * Plays the video of a chat message ("msg" extra): at once when the file is on this device, else
 * after its download.
 */
public class EaseShowVideoActivity extends BaseActivity {

    private VideoView videoView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_activity_show_video);
        videoView = findViewById(R.id.video_view);
        progressBar = findViewById(R.id.progressBar);

        EMMessage message = getIntent().getParcelableExtra("msg");
        if (message == null || !(message.getBody() instanceof EMVideoMessageBody)) {
            Toast.makeText(this, R.string.im_video_unavailable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        EMVideoMessageBody body = (EMVideoMessageBody) message.getBody();
        // A non-null path is not enough, since the file may no longer exist, so existence is
        // checked before skipping the download.
        if (body.getLocalUrl() != null && new File(body.getLocalUrl()).exists()) {
            play(body.getLocalUrl());
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                // getLocalUrl is read only once the download reports success, not when the
                // callback is set.
                runOnUiThread(() -> play(body.getLocalUrl()));
            }

            @Override
            public void onError(int code, String error) {
                runOnUiThread(() -> {
                    Toast.makeText(EaseShowVideoActivity.this, R.string.im_video_unavailable, Toast.LENGTH_SHORT).show();
                    finish();
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().downloadAttachment(message);
    }

    /**
     * Both the local-file case and a successful download end here: the spinner is hidden and the
     * file at path starts playing with a fresh MediaController.
     */
    private void play(String path) {
        progressBar.setVisibility(View.GONE);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(path);
        videoView.start();
    }
}
