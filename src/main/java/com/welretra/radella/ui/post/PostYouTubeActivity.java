/*
 * Lets the user write a post that carries a YouTube link instead of an uploaded file. The link
 * arrives as the "video_path" extra, is shown in an embedded player, and is sent with the text and
 * tagged people when the post menu item is chosen. inflateContent nests the video layout inside
 * the shared post layout, initViews reads the link and starts player setup, and
 * onInitializationSuccess hands the video id to the player once it is ready. submitPost fills the
 * inherited postBean from videoPath, contentInput, selectedTags and channelId, then queues the
 * request; the screen closes on success and stays open with an error message on failure.
 */
package com.welretra.radella.ui.post;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.welretra.radella.R;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.bean.ImageBean;
import com.welretra.radella.model.bean.PostBeanResult;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.Collections;

public class PostYouTubeActivity extends PostBaseActivity implements YouTubePlayer.OnInitializedListener{

    private Button closeButton;
    private YouTubePlayerFragment playerFragment;
    private String videoPath;
    private YouTubePlayer youTubePlayer;

    @Override
    public void inflateContent() {
        // The shared post layout must be inflated into container first, because ll_post_content is
        // part of it; with the two inflates swapped, viewGroup on the next line would be null.
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_post_pic_basic, container, true);
        ViewGroup viewGroup = findViewById(R.id.ll_post_content);
        DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_video_youtube, viewGroup, true);
    }

    @Override
    public void initViews() {
        super.initViews();
        // videoPath is read before initialize is called because both onInitializationSuccess and
        // submitPost depend on it; it is null when the activity is started without the
        // "video_path" extra.
        videoPath = getIntent().getStringExtra("video_path");
        closeButton = findViewById(R.id.btn_close);
        // The player fragment is looked up through the framework fragment manager, since it is
        // declared in the inflated video layout; initialization runs asynchronously and reports
        // back through this activity's OnInitializedListener methods.
        playerFragment = (YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.player_fragment);
        playerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The navigation arrow depends on the current menu type: in post mode it closes the
        // screen, in tag mode it goes to the tag page, and for any other type it does nothing.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuType == PostBaseActivity.MenuType.MENU_POST) {
                    finish();
                } else if (menuType == PostBaseActivity.MenuType.MENU_TAG) {
                    goToTagPage();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_post:
                // The progress dialog is shown before submitPost so it covers the whole
                // asynchronous request; both callbacks in submitPost hide it again.
                if (checkPostPermission()) {
                    showProgressDialog();
                    submitPost();
                } else {
                    showMessage(getString(R.string.you_have_no_permission));
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void submitPost() {
        // The video travels as a one-item list whose url is the raw link as typed, with type "1".
        ImageBean videoBean = new ImageBean();
        videoBean.setUrl(videoPath);
        videoBean.setType("1");
        ArrayList<ImageBean> list = new ArrayList<>();
        list.add(videoBean);
        postBean.setVideos(list);

        //poster
        postBean.setPoster(ApiService2.BASE_URL + "/identities/" + UserSessionManager.getInstance(this).getUserId());
        //content
        String content = contentInput.getText().toString();
        // When the text is empty, all selected tags are dropped, so no notify lists are attached
        // to a post without text.
        if (TextUtils.isEmpty(content)) {
            selectedTags.clear();
        }
        LogUtils.log(TAG + "原始content-->>" + content);
        // Every occurrence of each tag's text is removed, so tagged names travel only in the
        // notify lists; for example "Hi @Ann" with a tag whose text is "@Ann" becomes "Hi ".
        for (int i = 0; i < selectedTags.size(); i++) {
            content = content.replace(selectedTags.get(i).getText(), "");
        }
        LogUtils.log(TAG + "content-->>" + content);

        postBean.setContent(content);
        if (channelId != null) {
            postBean.setChannel(channelId);
        }
        if (selectedTags != null && selectedTags.size() > 0) {
            // Sorting happens before both lists are built, so entry i of notifyList and entry i of
            // notifyOrderList always describe the same tag.
            Collections.sort(selectedTags);
            ArrayList<Integer> notifyList = new ArrayList<>();
            ArrayList<Integer> notifyOrderList = new ArrayList<>();
            for (int i = 0; i < selectedTags.size(); i++) {
                notifyList.add(Integer.valueOf(selectedTags.get(i).getBean().getIdentity().getId()));
                notifyOrderList.add(selectedTags.get(i).getOrder());
                LogUtils.log(TAG + "sort-->>" + selectedTags.get(i));
            }
            postBean.setNotify(notifyList);
            postBean.setNotifyOrder(notifyOrderList);
        }

        // The request is queued asynchronously; on success the result goes to handleResult before
        // finish closes the screen.
        ApiService2.getInstance().submitPost(postBean).enqueue(new ApiCallback<PostBeanResult>() {
            @Override
            public void onSuccess(PostBeanResult result) {
                hideProgressDialog();
                handleResult(result);
                finish();
            }

            @Override
            public void onFailure(String errorMessage) {
                hideProgressDialog();
                showMessage(errorMessage);
            }
        });
    }

    @Override
    public void bindViews() {
        contentInput = findViewById(R.id.et_input_content);
    }

    /**
     * Both starters store the link under "video_path", the key initViews reads; startWithChannel
     * also adds the "channelId" extra.
     */
    public static void start(Context context, String videoPath) {
        Intent intent = new Intent();
        intent.setClass(context, PostYouTubeActivity.class);
        intent.putExtra("video_path", videoPath);
        context.startActivity(intent);
    }

    public static void startWithChannel(Context context, String videoPath, String channelId) {
        Intent intent = new Intent();
        intent.setClass(context, PostYouTubeActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("channelId", channelId);
        context.startActivity(intent);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        this.youTubePlayer = youTubePlayer;
        this.youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        // the video id is the last path segment of the link
        String videoId = null;
        if (videoPath.lastIndexOf('/') >= 0) {
            videoId = videoPath.substring(videoPath.lastIndexOf('/') + 1);
        }
        if (videoId != null) {
            this.youTubePlayer.a(videoId);
            this.youTubePlayer.a();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

    }
}
