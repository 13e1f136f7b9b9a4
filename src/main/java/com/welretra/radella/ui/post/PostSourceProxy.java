/*
 * Lets a browser reach a PostDataSource without holding it strongly: the proxy registers itself
 * with the source and keeps only a weak reference to it. Reads and commands are forwarded while
 * the source is still reachable. Once it is gone, each call reports onSourceReleased to the
 * listener, clears the listener and returns 0, null or false. Results travel the other way through
 * notifyResult.
 */
package com.welretra.radella.ui.post;

import com.sytavik.welretra.protocol.model.PostContent;

import java.lang.ref.WeakReference;

public class PostSourceProxy {
    public interface PostResultListener {
        void onResult(PostMessages.PostResult result);
        void onSourceReleased();
    }

    private WeakReference<PostDataSource> sourceRef;
    private PostResultListener listener;
    public PostSourceProxy(PostDataSource source) {
        source.setView(this);
        this.sourceRef = new WeakReference<>(source);
    }

    public void clearListener() {
        listener = null;
    }

    public int getCount() {
        PostDataSource source = sourceRef.get();
        if (source == null) {
            // The listener is cleared after the notice, so the release is reported at most once
            // for each listener.
            if (listener != null) {
                listener.onSourceReleased();
            }
            clearListener();
            return 0;
        }
        return source.getCount();
    }

    public void setListener(PostResultListener listener) {
        this.listener = listener;
    }

    public PostContent getPostAt(int position) {
        PostDataSource source = sourceRef.get();
        if (source == null) {
            if (listener != null) {
                listener.onSourceReleased();
            }
            clearListener();
            return null;
        }
        return source.getPost(position);
    }

    public boolean dispatchAction(PostMessages.PostCommand action) {
        PostDataSource source = sourceRef.get();
        if (source == null) {
            if (listener != null) {
                listener.onSourceReleased();
            }
            clearListener();
            return false;
        }
        source.notifyCommand(action);
        return true;
    }

    public void notifyResult(PostMessages.PostResult result) {
        // Listener exceptions are printed and swallowed, so a failing handler doesn't reach the
        // caller.
        if (listener != null && result != null) {
            try {
                listener.onResult(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
