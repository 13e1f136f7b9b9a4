/*
 * Feeds a pager of posts from a PostDataSource, reached through PostSourceProxy, and caches every
 * post it has served by position. getContentAt asks the proxy first, then the cache, and finally
 * falls back to the initial post. When it falls back and the cache doesn't cover the whole count,
 * it posts refreshAfterChange, which renumbers the cache to 0..n-1 and tells the PostPagerListener
 * the new count and index. Results from the source arrive in onResult, and a released source leads
 * to a single onFinished call.
 */
package com.welretra.radella.ui.post;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.sytavik.welretra.protocol.model.PostContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PostBrowserController implements PostSourceProxy.PostResultListener {

    public interface PostPagerListener {
        /**
         * Passed as initialIndex to onCountChanged whenever the count changes after construction.
         */
        int SENTINEL_FLAG = -10;

        void onCountChanged(int count, int initialIndex);

        void onIndexChanged(int requestedIndex, int newIndex);

        void onFinished();
    }

    private Handler mainHandler;
    private SparseArray<PostContent> contents;
    private Context context;
    private PostSourceProxy loader;
    private PostPagerListener listener;
    private PostContent initialContent;
    /**
     * Never drops below 1 once constructed, so a pager built on an empty source still has a page
     * for the initial post.
     */
    private int itemCount = 1;
    private int initialIndex = 0;
    private int currentIndex = 0;
    private boolean notified = false;

    public PostBrowserController(Context context, PostDataSource source, int initialIndex, PostContent initialContent, int currentIndex) {
        mainHandler = new Handler(Looper.getMainLooper());
        contents = new SparseArray<>();
        this.context = context;
        itemCount = source.getCount();
        if (itemCount <= 0) {
            itemCount = 1;
        }
        // The initial post is cached at its own index, so it can be served before the source
        // answers.
        contents.put(initialIndex, initialContent);
        loader = new PostSourceProxy(source);
        loader.setListener(this);
        this.initialContent = initialContent;
        this.initialIndex = initialIndex;
        this.currentIndex = currentIndex;
    }

    public void requestLoad(int position) {
        loader.dispatchAction(PostMessages.PostCommand.headerOf(position));
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getInitialIndex() {
        return initialIndex;
    }

    public PostContent getInitialContent() {
        return initialContent;
    }

    @Override
    public void onSourceReleased() {
        if (listener != null) {
            // The flag limits onFinished to one call; when no listener is set nothing is recorded,
            // so a listener set later can still be told.
            if (notified) {
                return;
            }
            notified = true;
            try {
                listener.onFinished();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        // After release, results and release notices from the proxy no longer reach the pager
        // listener.
        loader.clearListener();
        listener = null;
    }

    public PostContent getContentAt(final int position) {
        PostContent ret = loader.getPostAt(position);
        if (ret != null) {
            // The first time a position is served from the source, it is cached and a footer
            // command for it is sent.
            if (contents.get(position, null) == null) {
                contents.put(position, ret);
                loader.dispatchAction(PostMessages.PostCommand.footerOf(position));
            }
        } else {
            ret = contents.get(position);
            if (ret != null) {
                return ret;
            }

            // Position 0, or a position whose predecessor is cached, counts as forward; for
            // example, with 3 and 4 cached, a miss at 5 is forward and a miss at 2 is not.
            boolean forward = true;
            ret = initialContent;
            if (position > 0) {
                forward = contents.get(position - 1) != null;
            }
            boolean finalForward = forward;
            // Renumbering runs only while the cache size differs from the count, and it is posted
            // so the pager isn't changed during this call.
            if (itemCount != contents.size()) {
                mainHandler.post(() -> refreshAfterChange(position, finalForward));
            }
        }
        return ret;
    }


    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setListener(PostPagerListener listener) {
        this.listener = listener;
    }

    /**
     * A positive source count is remembered and returned. Otherwise, fake returns the last
     * remembered count, which is at least 1, and non-fake returns the source's value, which is 0
     * once the source is gone.
     */
    public int getCount(boolean fake) {
        int count = loader.getCount();
        if (count > 0) {
            itemCount = count;
            return count;
        }
        return fake ? itemCount : count;
    }

    @Override
    public void onResult(PostMessages.PostResult result) {
        if (!TextUtils.isEmpty(result.message)) {
            Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
        }
        PostMessages.PostItem info = result.data;
        if (info != null) {
            int position = info.positionStart;
            if (listener != null) {
                // The count is read with fake set to true, so the listener never hears of fewer
                // than one page here.
                listener.onCountChanged(getCount(true), PostPagerListener.SENTINEL_FLAG);
            }
        }
    }

    /**
     * Example: cached keys 3, 5 and 8, with initialIndex 5 and a forward miss at 6, become 0, 1
     * and 2. initialIndex becomes 1, and because 6 is not a key the pager is sent to the last
     * index, 2.
     */
    private void refreshAfterChange(int position, boolean forward) {
        itemCount = contents.size();
        int finalPosition = 0;
        int oldInitialIndex = initialIndex;
        initialIndex = 0;
        if (itemCount <= 0) {
            contents.put(0, initialContent);
            itemCount = 1;
        } else {
            List<Integer> keys = new ArrayList<>(itemCount);
            SparseArray<PostContent> backend = new SparseArray<>(itemCount);
            for (int i = 0; i < itemCount; ++i) {
                keys.add(contents.keyAt(i));
            }
            // Sorting keeps the posts in their original order when they are packed into
            // consecutive indices.
            Collections.sort(keys);
            finalPosition = -1;
            for (int i = 0; i < itemCount; ++i) {
                int key = keys.get(i);
                if (key == oldInitialIndex) {
                    initialIndex = i;
                }
                if (key == position) {
                    finalPosition = i;
                }
                backend.put(i, contents.get(key));
            }
            contents = backend;
            itemCount = contents.size();
            if (finalPosition == -1) {
                finalPosition = forward ? itemCount - 1 : 0;
            }
        }
        if (listener != null) {
            listener.onCountChanged(itemCount, PostPagerListener.SENTINEL_FLAG);
            listener.onIndexChanged(position, finalPosition);
        }
    }
}
