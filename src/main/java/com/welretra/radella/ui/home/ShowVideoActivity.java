/*
 * A full-screen video player. startVideo passes a path extra, initViews inflates the layout into
 * the base container, and initData hides the toolbar, plays the path with standard media controls
 * and closes the activity when playback ends.
 */
package com.welretra.radella.ui.home;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity2;

public class ShowVideoActivity extends BaseActivity2 {
    private VideoView videoView;
    @Override
    public void initViews() {
        DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_show_video, container, true);
        // The layout is attached to the container by the inflate call above, so findViewById can
        // find the video view here.
        videoView = findViewById(R.id.video_view);

    }

    @Override
    public void initData() {
        toolbar.setVisibility(View.GONE);
        String path = getIntent().getStringExtra("path");
        videoView.setMediaController(new MediaController(this));
        // The path is parsed as a URI, so it can name any file, content or network location that
        // VideoView can open.
        videoView.setVideoURI(Uri.parse(path));
        videoView.setVisibility(View.VISIBLE);
        videoView.start();
        // On completion the activity finishes, so the player closes as soon as the video ends.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
    }

    public static void startVideo(Context context, String path) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        intent.setClass(context, ShowVideoActivity.class);
        context.startActivity(intent);
    }
}
