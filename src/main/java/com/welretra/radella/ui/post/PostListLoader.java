/*
 * Owns an in-memory list of posts, serves it to a post browser opened through PostBrowserActivity,
 * and pages more posts into it on demand. The PostDataSource built here is the browser's way in:
 * getPostAndPrefetch serves a post and, near the end of the list, starts loadNextPage, which a
 * subclass answers with onPageLoaded or onPageError. pendingRequest holds the page in flight, lets
 * only one request run at a time and drops answers for any other page. New posts are deduplicated
 * off the main thread, and the new size is sent back through the source. Commands from the browser
 * end in onPostSelected, which also releases the loader, or in onPostRemoved.
 */
package com.welretra.radella.ui.post;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import app.link.HasPosterId;

import com.sytavik.welretra.protocol.model.PostContent;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class PostListLoader implements PostDataSource.PostDataListener {
    /**
     * The value pendingRequest holds when no page is being loaded.
     */
    private static final int NO_REQUEST = -1;
    public static final int FIRST_PAGE = 1;

    private Context context;
    private ArrayList<PostContent> posts;
    private PostDataSource source;
    private PostListListener listener;
    private int startIndex = 0;
    private int anchorIndex = 0;
    /**
     * Set once any appended page adds a post; passed to listeners as snapshot.changed.
     */
    private boolean hasMore = false;
    private PostContent initialContent;
    private boolean finished = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds NO_REQUEST or the page number in flight; the compare-and-set calls in prefetchIfNeeded
     * and onPageLoaded keep at most one request running and accept only the answer that matches
     * it.
     */
    private AtomicInteger pendingRequest = new AtomicInteger(NO_REQUEST);
    /**
     * volatile, so a write from whatever thread calls onPageLoaded is seen by prefetchIfNeeded on
     * the main thread.
     */
    private volatile int loadedPage = FIRST_PAGE;
    private volatile boolean suspended = false;

    public static class SimplePostListLoader extends PostListLoader {
        public SimplePostListLoader(Context context, PostContent startContent, int anchorIndex) {
            super(context, startContent, anchorIndex);
        }

        @Override
        protected void loadNextPage(int pageIndex) {
            // Reports an empty, final page at once, which clears the pending request and stops
            // further paging.
            onPageLoaded(pageIndex, true, Collections.emptyList());
        }
    }

    public static class PostListSnapshot {
        public boolean suspended;
        public List<PostContent> posts;
        private Set<Long> deletedIds;
        private PostContent anchorPost;
        private int anchorIndex = -1;
        public boolean changed = false;

        /**
         * Walks backwards, so removing a post doesn't shift the posts not yet checked, and it
         * removes from posts in place; only HasPosterId posts can be removed. The anchor follows
         * the deletions: with posts A, B, C and D, anchor C, and B and C deleted, removing C moves
         * the anchor to B at 1, then removing B moves it to A at 0, leaving A and D.
         */
        public <T> List<T> getVisiblePosts() {
            if (deletedIds == null) {
                return (List<T>) posts;
            }

            for (int i = posts.size() - 1; i >= 0; --i) {
                PostContent post = posts.get(i);
                if (post instanceof HasPosterId
                        && deletedIds.contains(((HasPosterId) post).getPostId())) {
                    posts.remove(post);
                    if (post.equals(anchorPost) && i >= 1) {
                        anchorIndex = i - 1;
                        anchorPost = posts.get(anchorIndex);
                    } else if (anchorIndex > i) {
                        anchorIndex--;
                    }
                }
            }
            return (List<T>) posts;
        }

        public int getAnchorIndex() {
            // Computed lazily from the anchor post; the result is -1 if that post is no longer in
            // the list.
            if (anchorIndex == -1) {
                anchorIndex = posts.indexOf(anchorPost);
            }
            return anchorIndex;
        }

        public boolean applyDeletions(Set<Long> deletedPostIds, PostContent currentPost) {
            anchorPost = currentPost;
            // The anchor is recorded even when there is nothing to delete; a null or empty set
            // leaves changed and the list as they are.
            if (deletedPostIds == null || deletedPostIds.size() <= 0) {
                return false;
            }
            changed = true;
            this.deletedIds = deletedPostIds;
            return true;
        }
    }

    /**
     * Both callbacks do nothing.
     */
    public static class EmptyPostListener implements PostListLoader.PostListListener {

        @Override
        public void onPostSelected(PostContent content, PostListLoader.PostListSnapshot snapshot) {

        }

        @Override
        public void onPostRemoved(long postId) {

        }
    }

    public interface PostListListener {
        void onPostSelected(PostContent content, PostListSnapshot snapshot);

        void onPostRemoved(long postId);
    }

    protected abstract void loadNextPage(int pageIndex);

    public PostListLoader(Context context, PostContent content) {
        this(context, content, 0);
    }

    public PostListLoader(
            Context context,
            PostContent content,
            int anchorIndex) {
        // A single post starts suspended, because hasMoreItems is false, so prefetchIfNeeded never
        // asks for more pages.
        this(context, Collections.singletonList(content), 0, content, anchorIndex, false);
    }

    public PostListLoader(Context context, List<? extends PostContent> list, int startIndex) {
        // startIndex must be a valid index into list, because its post becomes the initial
        // content; list-based loaders start with paging enabled.
        this(context, list, startIndex, list.get(startIndex), 0, true);
    }

    public PostListLoader(Context context, List<? extends PostContent> list, int startIndex, int anchorIndex) {
        this(context, list, startIndex, list.get(startIndex), anchorIndex, true);
    }

    public PostListLoader(Context context, List<? extends PostContent> list, int startIndex, PostContent initialContent, int anchorIndex, boolean hasMoreItems) {
        this.context = context;
        // A copy, so later changes to the caller's list don't reach the loader.
        this.posts = new ArrayList<>(list);
        // The source is built around this loader and reports back to it through PostDataListener.
        this.source = new PostDataSource(this);
        this.source.setListener(this);
        this.startIndex = startIndex;
        this.initialContent = initialContent;
        this.anchorIndex = anchorIndex;
        this.suspended = !hasMoreItems;
    }

    public void openBrowser(int flags) {
        // Opens with no excluded topics, users or music and with the caller's flags.
        PostBrowserActivity.start(context, source, startIndex, initialContent, anchorIndex,
                null, null, null, flags);
    }

    public void openBrowser() {
        PostBrowserActivity.start(context, source, startIndex, initialContent, anchorIndex);
    }

    /**
     * An empty topic results in an empty topic list being passed.
     */
    public void openBrowserExcludingTopic(String topic) {
        ArrayList<String> topics = new ArrayList<>(1);
        if (!TextUtils.isEmpty(topic)) {
            topics.add(topic);
        }
        // Each exclusion launch allows report and hide: 0x10 | 0x1 = 0x11.
        PostBrowserActivity.start(
                context,
                source,
                startIndex,
                initialContent,
                anchorIndex,
                topics,
                null,
                null,
                PostBrowserState.FLAG_ALLOW_REPORT
                        | PostBrowserState.FLAG_ALLOW_HIDE);
    }

    public void openBrowserExcludingUser(long userId) {
        ArrayList<Long> userIds = new ArrayList<>(1);
        userIds.add(userId);
        PostBrowserActivity.start(
                context,
                source,
                startIndex,
                initialContent,
                anchorIndex,
                null,
                userIds,
                null,
                PostBrowserState.FLAG_ALLOW_REPORT
                        | PostBrowserState.FLAG_ALLOW_HIDE);
    }

    public void openBrowserExcludingMusic(long musicId) {
        ArrayList<Long> musicIds = new ArrayList<>(1);
        musicIds.add(musicId);
        PostBrowserActivity.start(
                context,
                source,
                startIndex,
                initialContent,
                anchorIndex,
                null,
                null,
                musicIds,
                PostBrowserState.FLAG_ALLOW_REPORT
                        | PostBrowserState.FLAG_ALLOW_HIDE);
    }

    public boolean isFinished() {
        return finished;
    }

    PostContent getPostAndPrefetch(int position) {
        // Past the end it returns null without scheduling a prefetch; otherwise it posts the
        // prefetch check to the main thread and returns the post at once.
        if (getPostCount() <= position) {
            return null;
        }
        mainHandler.post(() -> prefetchIfNeeded(position));
        return getPostAt(position);
    }

    private void prefetchIfNeeded(int position) {
        if (suspended) {
            return;
        }
        // A load is due once position reaches the last two posts: with 10 posts, position 8 gives
        // 9 >= 9 and loads, while position 7 gives 8 >= 9 and does not.
        boolean needed = position + 1 >= getPostCount() - 1;
        if (!needed) {
            return;
        }

        // The page number is stored before loadNextPage runs, so an answer that comes back inside
        // that call, as in SimplePostListLoader, still finds it.
        if (pendingRequest.compareAndSet(NO_REQUEST, loadedPage)) {
            loadNextPage(loadedPage);
        }
    }

    private PostContent getPostAt(int position) {
        if (position >= posts.size()) {
            return null;
        }
        return posts.get(position);
    }

    public void release() {
        // After this, addPosts is ignored and no listener is called again.
        finished = true;
        listener = null;
        source.clearListener();
    }

    @Override
    public void onDataError() {
        release();
    }

    @Override
    public void onCommand(PostMessages.PostCommand action) {
        // Header commands are posted to the main thread and end the loader through
        // notifyPostSelected; footer commands are handled on the calling thread.
        if (action.id == PostMessages.PostCommand.KIND_HEADER) {
            mainHandler.post(() -> notifyPostSelected(action.payload));
        } else if (action.id == PostMessages.PostCommand.KIND_FOOTER) {
            notifyPostRemoved(action.payload);
        }
    }

    private int getPostCount() {
        return posts.size();
    }

    private void notifyPostSelected(int position) {
        if (listener != null) {
            // The snapshot gets its own copy of posts, so applyDeletions and getVisiblePosts can
            // change it without touching this loader.
            PostListSnapshot snapshot = new PostListSnapshot();
            snapshot.suspended = suspended;
            snapshot.changed = hasMore;
            snapshot.posts = new ArrayList<>(posts);
            try {
                listener.onPostSelected(getPostAt(position), snapshot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Releases even when there is no listener or the listener throws, so a selection is the
        // last event this loader handles.
        release();
    }

    private void notifyPostRemoved(int position) {
        PostListListener postListListener = this.listener;
        if (postListListener != null) {
            try {
                // A post that isn't a HasPosterId, or a position with no post, raises an exception
                // that is caught and printed, the same as listener errors.
                postListListener.onPostRemoved(
                        ((HasPosterId) getPostAt(position)).getPostId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    int getLoadedCount() {
        return getPostCount();
    }

    public void setListener(PostListListener listener) {
        this.listener = listener;
    }

    public void addPosts(List<? extends PostContent> posts) {
        if (finished) {
            return;
        }
        appendPosts(posts);
    }

    private void appendPosts(List<? extends PostContent> addedPosts) {
        List<PostContent> basePosts = this.posts;
        // Deduplication runs on an io thread against a copy, and the live list is only replaced on
        // the main thread.
        List<PostContent> copyPosts = new ArrayList<>(basePosts);

        Observable.create((ObservableOnSubscribe<Pair<List<PostContent>, Boolean>>) (e) -> {
            boolean added = false;
            for (PostContent item : addedPosts) {
                if (!copyPosts.contains(item)) {
                    copyPosts.add(item);
                    added = true;
                }
            }
            if (!e.isDisposed()) {
                e.onNext(Pair.create(copyPosts, added));
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Pair<List<PostContent>, Boolean>>) (ret) -> {
                    if (ret.second) {
                        hasMore = true;
                        // If posts wasn't replaced in the meantime, the copy is adopted as it is;
                        // otherwise another append got in first, so the new posts are merged again
                        // into the current list.
                        if (posts == basePosts) {
                            posts = (ArrayList<PostContent>) ret.first;
                        } else {
                            ArrayList<PostContent> merged = new ArrayList<>(posts);
                            for (PostContent item : addedPosts) {
                                if (!merged.contains(item)) {
                                    merged.add(item);
                                }
                            }
                            posts = merged;
                        }
                    }
                    // Sent even when no post was new, so every loaded page produces a size update
                    // through the source.
                    source.dispatchResult(buildPageResult(getPostCount()));
                }, Functions.emptyConsumer());
    }

    private PostMessages.PostResult buildErrorResult(String message) {
        PostMessages.PostResult result = new PostMessages.PostResult();
        result.code = -1;
        result.message = message;
        return result;
    }

    /**
     * Carries the new list size in positionStart; every result built here has code -1.
     */
    private PostMessages.PostResult buildPageResult(int loadedCount) {
        PostMessages.PostResult result = new PostMessages.PostResult();
        result.code = -1;
        PostMessages.PostItem item = new PostMessages.PostItem();
        item.positionStart = loadedCount;
        result.data = item;
        return result;
    }

    private PostMessages.PostResult buildResult(PostMessages.PostCommand action, PostContent content) {
        PostMessages.PostResult result = new PostMessages.PostResult();
        result.code = -1;
        PostMessages.PostItem item = new PostMessages.PostItem();
        item.content = content;
        item.positionStart = getPostCount();
        item.positionEnd = action.payload;
        result.data = item;
        return result;
    }

    protected void onPageLoaded(int requestPageIndex, boolean suspended, List<? extends PostContent> list) {
        // Answers for any page other than the one in flight, and repeated answers, are ignored.
        if (!pendingRequest.compareAndSet(requestPageIndex, NO_REQUEST)) {
            return;
        }

        this.suspended = suspended;
        // loadedPage advances only while more pages remain; a suspended answer leaves it unchanged
        // and blocks further prefetches.
        if (!this.suspended) {
            loadedPage += 1;
        }
        if (list != null && list.size() > 0) {
            appendPosts(list);
        }
    }

    protected void onPageError(int requestPageIndex, String message) {
        if (!pendingRequest.compareAndSet(requestPageIndex, NO_REQUEST)) {
            return;
        }
        // The error result, which carries a message and no data, is dispatched on the main thread:
        // directly when already there, and posted otherwise.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (!source.dispatchResult(buildErrorResult(message))) {
            }
        } else {
            mainHandler.post(() -> {
                if (!source.dispatchResult(buildErrorResult(message))) {
                }
            });
        }
    }
}
