/*
 * Shows the logged-in user's followed feed as a paged list with ads mixed in, pull-to-refresh, a
 * load-more footer, and a swipeable preview opened from a tapped item. followRepository is the one
 * data source shared by the list and the preview. Every refresh or load-more subscribes a
 * PostPageObserver that routes each page or error back to onResult, which updates the adapter,
 * footer, spinner and empty view. The first request uses reload with a retry-flagged observer
 * whose result schedules one remote refresh, and logging in discards the loader and starts again
 * from that first request.
 */
package com.welretra.radella.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.protocol.model.PostContent;
import com.welretra.radella.R;
import app.locale.ToastUtil;
import com.welretra.radella.ui.widget.PostCell;
import com.welretra.radella.ad.PostAdInserter;
import com.welretra.radella.cache.FollowingPostLoader;
import com.welretra.radella.cache.Page;
import com.welretra.radella.common.LoginGuard;
import com.welretra.radella.feedmodel.FeedPost;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.ui.post.PostListLoader;
import com.welretra.radella.ui.widget.IconTipView;
import com.welretra.radella.ui.widget.PostCellBinder;
import com.welretra.radella.ui.widget.PostCellBinders;
import com.welretra.radella.ui.widget.PostListAdapter;
import com.welretra.radella.ui.widget.PostRecyViewScrollListener;
import com.welretra.radella.ui.widget.UIPostCell;
import com.welretra.uikit.UrlImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

/**
 * 首页更新页面。分页加载。
 */
public class HomeRecommendFragment extends BaseEventFragment implements PostPageObserver.PageCallback<Page<FeedPost>>, PostListAdapter.ItemClickListener<PostContent> {

    /**
     * Created in initView, so initView must have run before onResult, onVisibilityChanged or
     * resetAndReload call its scheduleSettle on the inner RecyclerView.
     */
    PostRecyViewScrollListener scrollListener;

    private  PostListAdapter<PostContent> postAdapter;

    private MNRecyclerView recyclerView;

    private View emptyView;

    /**
     * Preview opened by the latest item click; released before a new one is made and in
     * onDestroyView, and onResult feeds refreshed pages into it while it is not finished.
     */
    private PostListLoader previewPager;

    /**
     * Shared by the refresh handler, the footer callback and FollowPreviewPager, so a load-more
     * from the list or the preview advances the same loader; resetAndReload replaces it.
     */
    private FollowingPostLoader followRepository = new FollowingPostLoader();

    /**
     * Set by the first requestPage and cleared only in resetAndReload, so only the first request
     * after creation or login goes through reload; later calls go through the refresh handler.
     */
    private boolean loading = false;

    /**
     * Observers built here have retryOnError false and show their errors as toasts in onResult.
     */
    private PostPageObserver<Page<FeedPost>> createObserver(int mode) {
        PostPageObserver<Page<FeedPost>> observer = new PostPageObserver<>(mode, false, this);
        observer.showErrors = true;
        return observer;
    }

    /**
     * False only in STATE_NO_FOOTER, which onResult sets when the list is empty or the last page
     * reports no more, so the preview uses it to tell whether further pages exist.
     */
    private boolean hasFooter() {
        return recyclerView.getState() != FooterCreator.FooterState.STATE_NO_FOOTER;
    }

    private View.OnClickListener guideClickListener = v -> LoginGuard.runIfLoggedIn(getView(), null);

    /**
     * With loading already set, a logged-in user gets a pull-style refresh through the refresh
     * handler and refreshFromRemote; a user who is not logged in gets nothing.
     */
    private void requestPage() {
        if (loading) {
            if (LoginGuard.isLoggedIn(getContext())) {
                recyclerView.refresh();
            }
            return;
        }
        loading = true;
        // The REFRESH observer with retryOnError true makes onResult skip saving this result, keep
        // the empty view hidden, and schedule one remote refresh.
        followRepository.reload().as(autoDisposeUntilDestroy())
                .subscribe(new PostPageObserver<>(PostPageObserver.REFRESH, true,
                        this));
    }

    private void resetAndReload() {
        // Items are cleared before the loader is replaced so no page from the old loader stays on
        // screen; clearing loading lets the requestPage below start over with reload.
        postAdapter.clearItems();
        scrollListener.scheduleSettle(recyclerView.getInternalRecyclerView(), true);

        followRepository = new FollowingPostLoader();
        loading = false;
        requestPage();
    }

    private void updateGuideView() {
        // The guide is shown, with its button running the login check, only when isLifetimeMember
        // returns true, and hidden otherwise.
        boolean isGuest = LoginGuard.isLifetimeMember(getContext());
        IconTipView guideView = getView().findViewById(R.id.guide_view);
        guideView.setVisibility(isGuest ? View.VISIBLE : View.GONE);
        if (isGuest) {
            guideView.setOnButtonClick(guideClickListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (previewPager != null) {
            previewPager.release();
            previewPager = null;
        }
        if (postAdapter != null) {
            // Turns off the block receiver that initView turned on for each new view.
            postAdapter.setBlockReceiverEnabled(getContext(), false, null);
        }
    }

    @Override
    public void refreshPage() {
        // Refreshes only when isLifetimeMember returns false and no refresh is already running,
        // scrolling to the top first so the new first page is in view.
        if (!LoginGuard.isLifetimeMember(getContext())) {
            if(!recyclerView.isRefreshing()) {
                recyclerView.getInternalRecyclerView().scrollToPosition(0);
                recyclerView.refresh();
            }
        }
    }

    @Override
    public void onReselected() {
            if(recyclerView!=null) {
                recyclerView.scrollToPosition(0);
             }
    }

    protected boolean checkLoggedIn() {
        return LoginGuard.runIfLoggedIn(getView(), null);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        updateGuideView();


           // Runs on every visibility change, shown or hidden: an empty list starts the first
           // request, otherwise the existing items are rebound; the settle is scheduled with false
           // here and with true after new data.
           if (postAdapter.getItemCount() == 0) {
               requestPage();
           } else {
               postAdapter.refreshItems();
           }
               scrollListener.scheduleSettle(recyclerView.getInternalRecyclerView(), false);
    }

    @Override
    public void onLogout() {
        updateGuideView();
    }

    @Override
    public void onLogin() {
        // resetAndReload goes first so the list and loader are rebuilt for the new login before
        // the guide is updated.
        resetAndReload();
        updateGuideView();
    }


    @Override
    public void initView(final View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        emptyView = view.findViewById(R.id.empty_view);
        recyclerView = view.findViewById(R.id.mnrecycler_wrapperview);
        if (recyclerView != null) {
            // Pull-to-refresh fetches from the remote source only when checkLoggedIn returns true;
            // otherwise the spinner is stopped at once, since no onResult will arrive to stop it.
            recyclerView.setRefreshHandler(() -> {
                if (checkLoggedIn()) {
                    followRepository.refreshFromRemote().as(autoDisposeUntilDestroy())
                            .subscribe(createObserver(PostPageObserver.REFRESH));
                } else {
                    recyclerView.setRefreshing(false);
                }
            });
            // When checkLoggedIn returns false the footer is put back in STATE_LOAD_MORE so it can
            // be triggered again.
            recyclerView.setFooterLoadCallback(() -> {
                if (checkLoggedIn()) {
                    followRepository.loadMore().as(autoDisposeUntilDestroy())
                            .subscribe(createObserver(PostPageObserver.LOAD_MORE));
                } else {
                    recyclerView.setState(FooterCreator.FooterState.STATE_LOAD_MORE);
                }
            });

            // The adapter is kept across view recreation and created only once, while its block
            // receiver, image config and inflater are reattached for each new view.
            if(postAdapter == null) {
                postAdapter = new PostListAdapter<>(R.layout.cell_post_with_share);
            }
            // The block predicate casts each cell to FeedPost and matches it when its inner post
            // has the blocked id.
            postAdapter
                    .setBlockReceiverEnabled(getContext(), true,
                            (cell, postId) -> ((FeedPost)cell).post.postId == postId);
            postAdapter.setGlideRes(UrlImageView.GlideConfig.forFragment(this));
            postAdapter.setInflater(getLayoutInflater());

            // Cells hold FeedPost items; the converter unwraps the inner post so the shared
            // binders work on PostContent, while FollowPostCellBinder adds the sharer.
            PostCellBinders.PostConverter<PostContent> postConverter = obj -> ((FeedPost) obj).post;
            PostCellBinder<FeedPost> binder =
                    new FollowPostCellBinder().setPostConverter(new PostCellBinders.PostConverterAdapter(postConverter));
            //绑定点击事件
            postAdapter.setItemClickListener(this);
            //viewTypeBinder 设置一个PostCellBinder，binder绑定一个postConverter.
            postAdapter.setCellBinder(
                    PostCellBinders.createHandler(postConverter, PostCellBinders.ALL_FLAGS), (PostCell.DataBindStrategy) binder);
            //这里view会绑定一个adapter
            recyclerView.setAdapter(postAdapter);
            scrollListener = new PostRecyViewScrollListener(binder, this);
            recyclerView.getInternalRecyclerView().addOnScrollListener(scrollListener);
        }
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_follow, container,false);
    }

    public static HomeRecommendFragment newInstance(int sectionNumber, String type) {
        return new HomeRecommendFragment();

    }

    @Override
    public void onItemClickAt(List<PostContent> contents, int position, PostContent item, int viewType) {

        if(previewPager!=null){
            previewPager.release();
        }
        // splitAtIndex gives the list and start index handed to the new preview in place of the
        // raw adapter list and click position.
        Pair<List<PostContent>, Integer> pair = PostAdInserter.splitAtIndex(contents,position);
        previewPager = new FollowPreviewPager(getContext(), pair.getFirst(), pair.getSecond(), item, viewType);
        previewPager.setListener(new PostListLoader.EmptyPostListener() {
            @Override
            public void onPostSelected(PostContent post, PostListLoader.PostListSnapshot snapshot) {
                // Blocked ids are removed from the snapshot before its list is used, and the
                // adapter is reset only when the snapshot reports a change.
                snapshot.applyDeletions(postAdapter.blockedPostIds,post);
                List<PostContent> visiblePosts = snapshot.getVisiblePosts();
                if(snapshot.changed) {
                    postAdapter.setItems(visiblePosts);
                }
                recyclerView.setState(snapshot.suspended
                        ? FooterCreator.FooterState.STATE_NO_FOOTER : FooterCreator.FooterState.STATE_LOAD_MORE);

                // The anchor starts at the snapshot's index but is replaced by the position of the
                // selected post, compared by reference, when it is still in the visible list; the
                // scroll is skipped when that position is past the adapter's end.
                int anchorPos = snapshot.getAnchorIndex();

                for (int i = 0; i < visiblePosts.size(); i++) {
                    if(visiblePosts.get(i) == post) {
                        anchorPos = i;
                    }
                }

                if(postAdapter.getItemCount()>anchorPos) {
                    recyclerView.scrollToPosition(anchorPos);
                }
                if(followRepository!=null) {
                    // Stores at most the last 10 visible posts: with 25 posts that is subList(15,
                    // 25), with 4 posts subList(0, 4), and with none an empty list.
                    int adding = Math.min(10,visiblePosts.size());
                    followRepository.saveContents(visiblePosts.subList(visiblePosts.size()-adding,visiblePosts.size()));
                }

            }
        });
        previewPager.openBrowser(17);

    }

    @Override
    public void onItemClick(List<PostContent> contents, int position, PostContent item) {
        onItemClickAt(contents, position, item, 0);
    }

    @Override
    public void onResult(Page<FeedPost> pagedList, Throwable error, PostPageObserver observer) {
        // An error arrives as a null page, which counts as hasMore, so an error alone does not
        // hide the footer on a non-empty list.
        boolean hasMore = pagedList == null || pagedList.hasMore;

        boolean hasContents = false;
        List<FeedPost> result = pagedList == null ? null : pagedList.items;

        hasContents = result != null && result.size() > 0;
        if (hasContents) {
            // Pages for the retry-flagged first request are not saved; pages from every other
            // observer are.
            if (!observer.retryOnError) {
                followRepository.saveContents(result);
            }
            if (observer.isRefresh()) {
                // A refresh replaces all items with the page plus ads; a load-more places ads
                // relative to the existing items and appends, notifying only the new range, e.g.
                // 20 items plus 12 new entries notifies positions 20 to 31.
                List<PostContent> ad_at_result = PostAdInserter.insertAds(getContext(), result);
                postAdapter.setItems(ad_at_result);

                if(previewPager!= null && !previewPager.isFinished()) {
                    previewPager.addPosts(result);
                }
            } else {
                ArrayList<PostContent> items = postAdapter.getItems();
                int startPos = items.size();
                List<PostContent> ad_at_result = PostAdInserter.insertAdsContinuing(getContext(), items, result);
                items.addAll(ad_at_result);//追加到原来item后面
                postAdapter.notifyItemRangeInserted(startPos, ad_at_result.size());//加到新的index
            }
            scrollListener.scheduleSettle(recyclerView.getInternalRecyclerView(), true);
        } else {
            // An empty or failed page leaves the items as they are and rebinds them.
            postAdapter.refreshItems();
        }
        boolean noFooter = true;
        // The footer stays only when the list is non-empty and more pages are expected.
        if (postAdapter.getItemCount() != 0 && hasMore) {
            noFooter = false;
        }
        recyclerView.setState(noFooter
                ? FooterCreator.FooterState.STATE_NO_FOOTER : FooterCreator.FooterState.STATE_LOAD_MORE);

        if (observer.isRefresh()) {
            recyclerView.setRefreshing(false);
        }

        if (error != null && observer.showErrors) {
            ToastUtil.showToast(getActivity(), error.getMessage());
        }

        // Any result for the retry-flagged observer, success or error, schedules one remote
        // refresh after 10 ms; the inner observer comes from createObserver, so it has
        // retryOnError false and cannot schedule another, and its errors are not toasted.
        if (observer.retryOnError) {
            //进行一次有限次数重试
            recyclerView.postDelayed(() -> {
                PostPageObserver<Page<FeedPost>> inner = createObserver(PostPageObserver.REFRESH);
                inner.showErrors = false;
                recyclerView.setRefreshing(true);

                followRepository.refreshFromRemote().as(autoDisposeUntilDestroy()).subscribe(inner);
            }, 10);
        }
        // After a retry-flagged result the empty view stays hidden because the follow-up refresh
        // is still pending.
        emptyView.setVisibility(postAdapter.getItemCount() == 0 && !observer.retryOnError ? View.VISIBLE : View.GONE);
    }
    /**
     * Binds followed-feed cells with showFollow set and adds the sharing user's id and nickname to
     * each cell.
     */
    private static class FollowPostCellBinder extends PostCellBinder<FeedPost> {
        FollowPostCellBinder() {
            this.showFollow = true;
        }

        @Override
        public void onBind(FeedPost model, UIPostCell holder) {
            super.onBind(model, holder);
            holder.setSharer(model.shareUserId, model.shareUserNickname);
        }
    }


    /**
     * Preview pager backed by the fragment's followRepository; the constructor passes whether the
     * footer currently allows more pages.
     */
    private class FollowPreviewPager extends PostListLoader {

        public FollowPreviewPager(Context context, List<? extends PostContent> results, int startIndex,
                                  PostContent clickedItem, int anchorIndex) {
            super(context, results, startIndex, clickedItem, anchorIndex, hasFooter());
        }


        @Override
        protected void loadNextPage(int pageIndex) {
            if (followRepository != null) {
                // With the footer hidden the list is already at its last page, so the request is
                // answered at once as a final, empty page without touching the loader.
                if(!hasFooter()) {
                    onPageLoaded(pageIndex, true, Collections.emptyList());
                    return;
                }
                followRepository.loadMore().as(autoDisposeUntilDestroy())
                        .subscribe(page -> {
                            // The last-page flag is the inverse of hasMore; errors pass their
                            // localized message to onPageError.
                            onPageLoaded(pageIndex, !page.hasMore, page.items);
                        }, error -> {
                            onPageError(pageIndex, error.getLocalizedMessage());
                        });

            }

        }
    }
}
