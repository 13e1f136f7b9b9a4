package com.welretra.radella.ui.post.publishpost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProviders;

import app.locale.ToastUtil;

import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.PublishPostParam;
import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.welretra.radella.R;
import com.welretra.radella.background.PostOperation;
import com.welretra.radella.ui.base.ToolbarActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The post publisher. A quoted topic (TopicDetailActivity's publish button) starts the text as
 * "#name " and goes with the post as its topic; a video (recorded on the capture screen or picked
 * from the video folder) goes with the post as its video, a photo from the camera as its picture. Publishing checks the text for sensitive
 * words and then hands the post to PostPublishManager's queue, which the floating publish button
 * shows.
 */
public class PublishPostActivity extends ToolbarActivity {
    private static final String EXTRA_TOPIC = "topic";
    private static final String EXTRA_VIDEO = "video_path";
    private static final String EXTRA_PICTURES = "picture_paths";

    private PublishPostViewModel viewModel;
    private EditText contentView;
    private QuoteInfo topic;
    private String videoPath;
    private ArrayList<String> pictures;

    public static void start(Context context, QuoteInfo topic) {
        Intent intent = new Intent(context, PublishPostActivity.class);
        intent.putExtra(EXTRA_TOPIC, topic);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** A video post of the file at videoPath. */
    public static void startVideo(Context context, String videoPath) {
        context.startActivity(new Intent(context, PublishPostActivity.class).putExtra(EXTRA_VIDEO, videoPath));
    }

    /** A picture post of the files at picturePaths (the camera's photo). */
    public static void startPictures(Context context, ArrayList<String> picturePaths) {
        context.startActivity(new Intent(context, PublishPostActivity.class).putStringArrayListExtra(EXTRA_PICTURES, picturePaths));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_post);
        setupToolbar(findViewById(R.id.toolbar));
        topic = getIntent().getParcelableExtra(EXTRA_TOPIC);
        videoPath = getIntent().getStringExtra(EXTRA_VIDEO);
        pictures = getIntent().getStringArrayListExtra(EXTRA_PICTURES);
        contentView = findViewById(R.id.content);
        if (savedInstanceState == null && topic != null && topic.name != null) {
            contentView.setText("#" + topic.name + " ");
            contentView.setSelection(contentView.length());
        }
        viewModel = ViewModelProviders.of(this).get(PublishPostViewModel.class);
        viewModel.getSensitiveCheckResult().observe(this, result -> {
            hideProgress();
            if (result != null && result.status == Status.SUCCESS) {
                viewModel.addToUploadQueue(videoPath != null ? PostOperation.getVideoOperation(videoPath, buildParam())
                        : PostOperation.getImageOperation(pictures != null ? pictures : Collections.<String>emptyList(), buildParam()));
                finish();
            } else if (result != null) {
                ToastUtil.showToast(this, result.message);
            }
        });
        Button publishButton = findViewById(R.id.publish);
        publishButton.setOnClickListener(v -> {
            showProgress();
            viewModel.checkSensitiveWords(contentView.getText().toString());
        });
    }

    private PublishPostParam buildParam() {
        PublishPostParam param = new PublishPostParam();
        param.content = contentView.getText().toString().trim();
        // 1: formal post (0 would be a draft).
        param.status = 1;
        // 1: a picture post (a text post has no pictures); 2: a video post.
        param.type = videoPath != null ? 2 : 1;
        param.quotedUsers = new ArrayList<>();
        param.quotedTopics = new ArrayList<>();
        String text = param.content;
        if (topic != null && topic.name != null && text.contains("#" + topic.name)) {
            param.quotedTopics.add(topic);
            param.topicids = String.valueOf(topic.identity);
            // 3: a topic post.
            param.type = 3;
        }
        return param;
    }
}
