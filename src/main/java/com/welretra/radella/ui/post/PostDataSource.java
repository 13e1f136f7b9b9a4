/*
 * Connects a post list loader to a view and a listener. Counts and posts are read straight from
 * the loader, and getPost also asks the loader to prefetch. Results go to a weakly held view, and
 * commands go to the listener. Once the view has been collected, the next result reports an error
 * to the listener, drops it, and returns false.
 */
package com.welretra.radella.ui.post;

import com.sytavik.welretra.protocol.model.PostContent;

import java.lang.ref.WeakReference;

public class PostDataSource {

    private PostDataListener listener;
    /**
     * Held weakly so this source does not keep the view alive. setView must run before
     * dispatchResult, because this field starts out null.
     */
    private WeakReference<PostSourceProxy> viewRef;
    private PostListLoader repository;

    public PostDataSource(PostListLoader loader) {
        repository = loader;
    }

    public void setView(PostSourceProxy view) {
        viewRef = new WeakReference<PostSourceProxy>(view);
    }

    public int getCount() {
        return repository.getLoadedCount();
    }

    public void clearListener() {
        listener = null;
    }

    public static interface PostDataListener {
        void onDataError();
        void onCommand(PostMessages.PostCommand cmd);
    }
    public void setListener(PostDataListener l) {
        this.listener = l;
    }

    public PostContent getPost(int pos) {
        return repository.getPostAndPrefetch(pos);
    }

    public boolean dispatchResult(PostMessages.PostResult msg) {
        PostSourceProxy proxy = this.viewRef.get();
        if (proxy == null) {
            if (listener != null) {
                listener.onDataError();
            }
            clearListener();
            return false;
        }
        proxy.notifyResult(msg);
        return true;
    }

    public void notifyCommand(PostMessages.PostCommand cmd) {
        if (listener != null && cmd != null) {
            listener.onCommand(cmd);
        }
    }
}
