/*
 * Shows a feed of posts in a pull-to-refresh list with load-more, backed by a RecommendPostCache
 * chosen by followMode. First-page, refresh and load-more requests each subscribe a
 * PostPageObserver that reports back to onResult. onResult merges pages into the adapter with ads
 * inserted, sets the footer and empty view, and can queue a follow-up remote refresh.
 * onVisibleRangeChanged passes posts that come into view to the repository once each, tracked by a
 * running index. A click opens an ImagePreviewLoader that pages through the same repository and
 * writes its snapshot back into the list. initView must run before the visibility and result
 * callbacks, which use the adapter, list and scroll listener it sets up.
 */
package com.welretra.radella.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.locale.ToastUtil;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.protocol.model.AnalyticsApiKt;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostContent;
import com.welretra.radella.R;
import com.welretra.radella.ad.PostAdInserter;
import com.welretra.radella.cache.Page;
import com.welretra.radella.cache.RecommendPostCache;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.ui.post.PostListLoader;
import com.welretra.radella.ui.widget.PostCell;
import com.welretra.radella.ui.widget.PostCellBinder;
import com.welretra.radella.ui.widget.PostCellBinders;
import com.welretra.radella.ui.widget.PostListAdapter;
import com.welretra.radella.ui.widget.PostRecyViewScrollListener;
import com.welretra.uikit.UrlImageView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

public class PictureFragment extends BaseEventFragment implements PostRecyViewScrollListener.VisibleRangeCallback, PostPageObserver.PageCallback<Page<Post>>, PostListAdapter.ItemClickListener<PostContent> {

    /**
     * Built during construction while followMode is still false, so it starts as the video cache;
     * enableFollowMode and reloadFeed replace it.
     */
    private RecommendPostCache repository = chooseRepository();
    private View emptyView;
    private boolean followMode = false;

    /**
     * Observers from here show errors as toasts in onResult; the refresh handler passes 0 and the
     * footer load callback passes 1.
     */
    private PostPageObserver<Page<Post>> createFetcher(int loadingState) {
        PostPageObserver fetcher = new PostPageObserver<>(loadingState, false, this);
        fetcher.showErrors = true;
        return fetcher;
    }

    /**
     * True while the footer is in any state other than no-footer; ImagePreviewLoader uses this to
     * decide whether another page can be requested.
     */
    private boolean hasFooter() {
        return recyclerView.getState() != FooterCreator.FooterState.STATE_NO_FOOTER;
    }

    private void requestFirstPage() {
        // Unlike createFetcher, this path does not set showErrors; the result still arrives in
        // onResult.
        PostPageObserver<Page<Post>> fetcher = new PostPageObserver<>(0, true, this);
        repository.reload()
                .as(autoDisposeUntilDestroy())
                .subscribe(fetcher);
    }

    private RecommendPostCache chooseRepository() {
        return followMode ? RecommendPostCache.createPictureCache() : RecommendPostCache.createVideoCache();
    }

    /**
     * The repository is replaced before the request, so the first page comes from the cache that
     * matches the current followMode. Both login and logout call this.
     */
    private void reloadFeed() {
        adapter.clearItems();
        scrollListener.scheduleSettle(recyclerView.getInternalRecyclerView(), true);
        repository = chooseRepository();
        requestFirstPage();
    }

    private PostListAdapter<PostContent> adapter;
    private PostListLoader imagePreviewer;
    private MNRecyclerView recyclerView;
    PostRecyViewScrollListener scrollListener;
    /**
     * Count of leading adapter items already passed to markMissingAsRead; it goes back to 0 when a
     * refresh replaces the items.
     */
    private int lastReportedIndex = 0;

    private void resetLastReportedIndex() {
        lastReportedIndex = 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // Turns off the block receiver that initView enabled, using the same context call.
            adapter.setBlockReceiverEnabled(getContext(), false, null);
        }
    }

    @Override
    public void refreshPage() {
        // Ignored while a refresh is already running; otherwise the list jumps to the top before
        // the refresh starts.
        if (!recyclerView.isRefreshing()) {
            recyclerView.getInternalRecyclerView().scrollToPosition(0);
            recyclerView.refresh();
        }
    }

    @Override
    public void onReselected() {
        // Only scrolls; it loads nothing. The null check covers calls before initView has found
        // the list.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void enableFollowMode() {
        // Existing items stay; only later requests use the picture cache.
        this.followMode = true;
        repository = chooseRepository();
    }

    public boolean isFollowMode() {
        return this.followMode;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // When the adapter is empty, the first page is loaded from the cache; otherwise the existing
        // items are kept.
        if (adapter.getItemCount() == 0) {
            requestFirstPage();
        } else {
            adapter.refreshItems();
        }
        scrollListener.scheduleSettle(recyclerView.getInternalRecyclerView(), false);
    }

    @Override
    public void onLogout() {
        reloadFeed();
    }

    @Override
    public void onLogin() {
        reloadFeed();
    }

    @Override
    public void initView(View root, @Nullable Bundle savedInstanceState) {
        super.initView(root, savedInstanceState);
        emptyView = root.findViewById(R.id.empty_view);
        recyclerView = root.findViewById(R.id.mnrecycler_wrapperview);
        if (recyclerView != null) {
            // Pull-to-refresh asks the repository for remote data, and the result goes to
            // onResult.
            recyclerView.setRefreshHandler(() -> {
                repository.refreshFromRemote()
                        .as(autoDisposeUntilDestroy())
                        .subscribe(createFetcher(0));
            });

            // The load-more footer appends the next page through the same onResult path.
            recyclerView.setFooterLoadCallback(() -> {
                repository.loadMore()
                        .as(autoDisposeUntilDestroy())
                        .subscribe(createFetcher(1));
            });
            // An adapter that already exists is reused, so a recreated view keeps its items; the
            // rest of the setup is redone on each call.
            if (adapter == null) {
                adapter = new PostListAdapter(R.layout.cell_post_with_follow);
            }
            // A feed item is blocked when its postId equals the blocked id; the predicate casts
            // each item to Post.
            adapter.setBlockReceiverEnabled(getContext(), true, (feedItem, blockId) -> ((Post) feedItem).postId == blockId);
            adapter.setGlideRes(UrlImageView.GlideConfig.forFragment(this));
            adapter.setInflater(getLayoutInflater());
            // The same preprocessor goes to the adapter's cell binder and to the scroll listener.
            PostCell.DataBindStrategy<PostContent> itemPreprocessor = PostCellBinders.createFlagBinder(true, true);
            adapter.setItemClickListener(this);
            adapter.setCellBinder(PostCellBinders.createHandler(PostCellBinders.ALL_FLAGS), itemPreprocessor);
            recyclerView.setAdapter(adapter);
            scrollListener = new PostRecyViewScrollListener(itemPreprocessor, this)
                    .setVisibleRangeCallback(this);
            recyclerView.getInternalRecyclerView().addOnScrollListener(scrollListener);
        }
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_recommand, container, false);
    }

    public static PictureFragment newInstance(int index, String title) {
        return new PictureFragment();
    }

    @Override
    public void onResult(Page<Post> pageData, Throwable error, PostPageObserver observer) {
        // This starts as "more may follow". A null page counts as more, so after a failed request
        // the footer stays unless the adapter is empty.
        boolean appendFlag = pageData == null || (pageData.hasMore);
        List<Post> posts = pageData != null ? pageData.items : null;
        // True only for a non-null page with at least one post.
        boolean b = posts != null && posts.size() > 0;
        if (b) {
            // Posts from an observer with retryOnError set are not passed to the repository or to
            // analytics.
            if (!observer.retryOnError) {
                repository.onPostsLoaded(posts);
            }

            if (observer.isRefresh()) {
                // A refresh replaces every item, with ads inserted, and restarts view reporting
                // from index 0; an open previewer also receives the new posts.
                adapter.setItems(PostAdInserter.insertAds(getContext(), posts));
                resetLastReportedIndex();
                if (imagePreviewer != null && !imagePreviewer.isFinished()) {
                    imagePreviewer.addPosts(posts);
                }
            } else {
                List<PostContent> currentItems = adapter.getItems();
                // This is taken before addAll, so it points at the first appended item. With 20
                // items and 11 merged items, notifyItemRangeInserted receives (20, 11).
                int insertPosition = currentItems.size();
                List<PostContent> mergedItems = PostAdInserter.insertAdsContinuing(getContext(), currentItems, posts);
                currentItems.addAll(mergedItems);
                adapter.notifyItemRangeInserted(insertPosition, mergedItems.size());
            }

            scrollListener.scheduleSettle(recyclerView.getInternalRecyclerView(), true);
            if (!observer.retryOnError && getContext() != null) {
                AnalyticsApiKt.recommendPost(getContext(), posts);
            }
        } else {
            // With no posts, the current items are only redrawn.
            adapter.refreshItems();
        }

        // The footer is hidden when the adapter is empty or the page reported no more. An empty page
        // with hasMore still keeps load-more if the list has items.
        appendFlag = adapter.getItemCount() == 0 || !appendFlag;
        recyclerView.setState(
                appendFlag ? FooterCreator.FooterState.STATE_NO_FOOTER : FooterCreator.FooterState.STATE_LOAD_MORE
        );
        // Only refresh-type observers stop the refresh indicator.
        if (observer.isRefresh()) {
            recyclerView.setRefreshing(false);
        }

        if (observer.showErrors) {
            // With showErrors set, a failure shows its message; otherwise an empty page shows the
            // no-more tip.
            if (error != null) {
                showToast(error.getMessage());
            } else if (!b) {
                ToastUtil.showToastRes(getActivity(), R.string.recmd_no_more_tip);
            }
        }

        // When retryOnError is set, a remote refresh is queued 10 ms later with a fresh observer
        // whose showErrors is turned off, so that follow-up shows no toasts.
        if (observer.retryOnError) {
            // 有新的请求任务
            recyclerView.postDelayed(() -> {
                PostPageObserver<Page<Post>> obs = createFetcher(0);
                obs.showErrors = false;
                recyclerView.setRefreshing(true);
                repository.refreshFromRemote()
                        .as(autoDisposeUntilDestroy())
                        .subscribe(obs);
            }, 10);
        }

        // The empty view shows only when the adapter is empty and no follow-up refresh is queued.
        emptyView.setVisibility(adapter.getItemCount() != 0 || observer.retryOnError ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onVisibleRangeChanged(int from, int to) {
        List<PostContent> items = adapter.getItems();
        // Example: with 30 items, lastReportedIndex 5 and to 12, the index becomes 13 and
        // positions 5 to 12 are checked. Only Post items contribute ids, so ads are skipped.
        // Scrolling back up reports nothing because the index only grows.
        int nextReportIndex = Math.min(items.size(), to + 1);
        if (lastReportedIndex < nextReportIndex) {
            ArrayList<Long> postIds = new ArrayList<>(nextReportIndex - lastReportedIndex);
            for (int i = lastReportedIndex; i < nextReportIndex; i++) {
                PostContent item = items.get(i);
                if (item instanceof Post) {
                    postIds.add(((Post) item).postId);
                }
            }
            repository.markMissingAsRead(postIds);
            lastReportedIndex = nextReportIndex;
        }
    }

    @Override
    public void onItemClick(List<PostContent> list, int position, PostContent item) {
        onItemClickAt(list, position, item, 0);
    }

    @Override
    public void onItemClickAt(List<PostContent> list, int position, PostContent item, int targetState) {
        if (imagePreviewer != null) {
            // An earlier previewer is released before a new one replaces it.
            imagePreviewer.release();
        }
        // The clicked list and position pass through PostAdInserter.splitAtIndex, and the
        // resulting pair gives the posts and index the loader starts from.
        Pair<List<PostContent>, Integer> splitResult = PostAdInserter.splitAtIndex(list, position);
        imagePreviewer = new ImagePreviewLoader(
                getContext(),
                splitResult.getFirst(),
                splitResult.getSecond(),
                item,
                targetState
        );
        imagePreviewer.setListener(new PostListLoader.PostListListener() {
            @Override
            public void onPostSelected(PostContent selectedPost, PostListLoader.PostListSnapshot snapshot) {
                // Blocked ids are applied to the snapshot, and the adapter's items are replaced
                // only when the snapshot reports a change.
                snapshot.applyDeletions(adapter.blockedPostIds, selectedPost);
                List<PostContent> refreshedList = snapshot.getVisiblePosts();
                if (snapshot.changed) {
                    adapter.setItems(refreshedList);
                }
                // The footer follows the snapshot: load-more unless it is suspended.
                recyclerView.setState(
                        !snapshot.suspended ? FooterCreator.FooterState.STATE_LOAD_MORE : FooterCreator.FooterState.STATE_NO_FOOTER
                );
                int targetPos = snapshot.getAnchorIndex();
                // Items are compared by identity. The last match for selectedPost overrides the snapshot's
                // own position.
                for (int index = 0; index < refreshedList.size(); index++) {
                    if (refreshedList.get(index) == selectedPost) {
                        targetPos = index;
                    }
                }
                // The list only scrolls when targetPos is below the adapter's item count.
                if (adapter.getItemCount() > targetPos) {
                    recyclerView.scrollToPosition(targetPos);
                }

                if (repository != null) {
                    // Only the last ten items at most are passed on. Example: with 25 items this
                    // is subList(15, 25); with 4 items it is all of them.
                    int tailSize = Math.min(10, refreshedList.size());
                    repository.onContentLoaded(refreshedList.subList(refreshedList.size() - tailSize, refreshedList.size()));
                }
            }

            @Override
            public void onPostRemoved(long postId) {
                // A post removed in the previewer is marked read in the repository.
                repository.markRead(postId);
            }
        });
        imagePreviewer.openBrowser(17);
    }

    private class ImagePreviewLoader extends PostListLoader {
        public ImagePreviewLoader(Context clipContext, List<? extends PostContent> posts, int postIndex, PostContent postId, int lastLoadPosition) {
            // Whether the list showed a footer at construction is passed to the base loader.
            super(clipContext, posts, postIndex, postId, lastLoadPosition, PictureFragment.this.hasFooter());
        }

        @Override
        protected void loadNextPage(int next) {
            if (repository != null) {
                // With a footer, the next page comes from the repository and is reported through
                // onPageLoaded, with its end flag taken from !hasMore, or through onPageError.
                // Without a footer, an empty final page is reported at once. When repository is
                // null, neither callback is called.
                if (hasFooter()) {
                    repository.loadMore()
                            .as(PictureFragment.this.autoDisposeUntilDestroy())
                            .subscribe((Consumer<Page<Post>>) pageData -> {
                        if (PictureFragment.this.getContext() != null) {
                            AnalyticsApiKt.recommendPost(PictureFragment.this.getContext(), pageData.items);
                        }
                        onPageLoaded(next, !(pageData.hasMore), pageData.items);
                    }, (Consumer<Throwable>) error -> {
                        onPageError(next, error.getLocalizedMessage());
                    });
                } else {
                    onPageLoaded(next, true, Collections.emptyList());
                }
            }
        }
    }
}
