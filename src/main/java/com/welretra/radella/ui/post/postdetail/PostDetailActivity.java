/*
 * Shows one post fetched by id. The activity reads the post and poster ids from its intent and
 * asks the view model to load them. On success it opens the post in a browser built by a
 * single-post list loader, and closes itself when a post is selected there. The view model fetches
 * the detail, merges it with the local post cache through PostDetailMapper, and posts a Resource
 * to a single-event LiveData. On any failure the activity shows a toast chosen by error code and
 * finishes.
 */
package com.welretra.radella.ui.post.postdetail;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import app.locale.SingleLiveEvent;
import app.locale.ToastUtil;

import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostContent;
import com.sytavik.welretra.protocol.model.PostDetailParam;
import com.welretra.radella.R;
import com.welretra.radella.cache.PostRepository;
import com.welretra.radella.ui.BaseViewModel;
import com.welretra.radella.ui.post.PostListLoader;

import io.reactivex.BackpressureStrategy;

/**
 * 专用于展示一个post
 */
@com.alibaba.android.arouter.facade.annotation.Route(path = "/post/detail")
public class PostDetailActivity extends LoginGuardActivity {
    private static final String EXTRA_IS_PLAYING_VIDEO = "PostIsPlayingVideo";
    private static final String EXTRA_POST_ID = "postId";
    private static final String EXTRA_POST_USER_ID = "postUserId";
    /**
     * A missing post id becomes -1 and a missing user id becomes 0. Both are passed to the fetch
     * unchanged.
     */
    private long postId;
    private long postUserId;

    private PostListLoader postListLoader;

    public static class PostDetailViewModel extends BaseViewModel {
        private long postId;
        private long postUserId;
        private MutableLiveData<Resource<Post>> postLiveData =
                new SingleLiveEvent<>();

        public PostDetailViewModel(@NonNull Application application) {
            super(application);
        }

        private void fetchPost() {
            PostDetailParam param = new PostDetailParam();
            param.postid = postId;
            param.posteruserid = postUserId;
            // The response is merged with the cache, turned into a Resource by resultTransformer,
            // and stored with postValue so it can arrive from any thread. The subscription is
            // registered through addDisposable.
            addDisposable(getRemoteService().fetchPostDetail(param)
                    .map(PostDetailMapper.INSTANCE)
                    .compose(resultTransformer())
                    .toFlowable(BackpressureStrategy.LATEST)
                    .subscribe(resource -> postLiveData.postValue(resource)
                    ));
        }

        static MResponse convertPostDetail(MResponse response) {
            // Only a response with code 0 and non-null data is merged. The data is replaced on the
            // same response object, which is returned, and any other response passes through
            // unchanged.
            if (response != null && response.getCode() == 0 && response.getData() != null) {
                response.setData(PostRepository.mergePostWithCache((Post) response.getData(), false));
            }
            return response;
        }

        public void loadPost(long postId, long postUserId) {
            // The ids are stored before fetching because fetchPost reads them from these fields.
            this.postId = postId;
            this.postUserId = postUserId;
            fetchPost();
        }

        public LiveData<Resource<Post>> getPostLiveData() {
            return postLiveData;
        }
    }


    private void readIntentExtras() {
        postId = getIntent().getLongExtra(EXTRA_POST_ID, -1);
        postUserId = getIntent().getLongExtra(EXTRA_POST_USER_ID, 0);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        rtlThemeEnabled = false;
        // The theme is set before super.onCreate, as Android requires for it to apply to the
        // window.
        setTheme(R.style.LinkTheme);
        applyPortraitOrientation();
        super.onCreate(savedInstanceState);
        readIntentExtras();

        getViewModel().getPostLiveData().observe(this, resource -> {
            if (resource.status == Status.LOADING) {
                setProgressVisible(false);
            } else if (resource.status == Status.SUCCESS) {
                hideProgress();
                showPost(resource.data);
            } else {
                hideProgress();
                // Error codes 4001 and 6020 get their own string resources. Any other error shows
                // the message from the Resource, and every error path then closes the activity.
                if (resource.code == 4001) {
                    ToastUtil.showToastRes(PostDetailActivity.this, R.string.comment_post_been_deleted);
                } else if (resource.code == 6020){
                    ToastUtil.showToastRes(PostDetailActivity.this, R.string.im_postdetail_private_account_tips);
                } else {
                    ToastUtil.showToast(PostDetailActivity.this, resource.message);
                }
                finish();
            }
        });
        // The observer is attached before the load starts, so the first posted Resource is not
        // missed.
        getViewModel().loadPost(postId, postUserId);
    }

    private void showPost(Post post) {
        // A previous loader is released before a new one replaces it, which matters if a second
        // success arrives.
        if (postListLoader != null) {
            postListLoader.release();
        }
        postListLoader = new PostListLoader.SimplePostListLoader(this, post, 0);
        postListLoader.setListener(new PostListLoader.EmptyPostListener() {
            @Override
            public void onPostSelected(PostContent post, PostListLoader.PostListSnapshot snapshot) {
                finish();
            }
        });
        postListLoader.openBrowser(17);
    }

    private PostDetailViewModel getViewModel() {
        return ViewModelProviders.of(this).get(PostDetailViewModel.class);
    }

    public static void start(Context context, long postId, long postUserId) {
        // A post id of 0 is ignored here. The four-argument overload does not check it.
        if (postId == 0) return;
        start(context, postId, postUserId, false);
    }

    public static void start(Context context, long postId, long postUserId, boolean playVideo) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra(EXTRA_POST_ID, postId);
        intent.putExtra(EXTRA_POST_USER_ID, postUserId);
        intent.putExtra(EXTRA_IS_PLAYING_VIDEO, playVideo);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


}
