package com.welretra.radella.ui.widget;

import android.app.Activity;
import android.view.View;

import com.sytavik.welretra.protocol.model.Post;
import com.welretra.radella.ui.post.DownloadVideoActivity;
import com.welretra.radella.util.ViewUtils;

/**
 * Runs one action of a post's share menu (collect, block, report, download) for a post shown under
 * the given view, the same way the post's own menu does.
 */
public class PostActionMenu {
    private final View view;
    private final Post post;
    private final PostMenuFactory<Post> actions = new PostMenuFactory<>(true, true, true);

    public PostActionMenu(View view, Post post) {
        this.view = view;
        this.post = post;
    }

    public void collect() {
        actions.collectPost(view, post);
    }

    public void block(boolean showToast) {
        actions.setShowToast(showToast);
        actions.blockPost(view, post);
    }

    public void report() {
        actions.reportPost(view, post, post);
    }

    /** The share menu's download item (FLAG_DOWNLOAD): saves the post's video on the device. */
    public void download() {
        Activity activity = ViewUtils.getActivity(view);
        if (activity != null) {
            DownloadVideoActivity.start(activity, PostCellBinders.getFirstImageUrl(post));
        }
    }
}
