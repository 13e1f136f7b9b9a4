/*
 * Displays one feed of posts whose source is chosen by the KEY_TYPE argument, and initViewModel
 * picks a different view model for each type. Static factory methods pack the user id, the
 * auto-load, delete-button and empty-view flags, the type and an optional TopicParam into the
 * arguments Bundle, and every later decision reads them back from there. onActivityCreated wires a
 * presenter, an adapter that mixes in ads, the refresh and footer callbacks, and LiveData
 * observers. These observers turn load, delete, action and page-selection results into list,
 * footer, empty or private states. Tapping a post opens a paged browser that pulls further pages
 * from the same view model, and EventBus events can force a reload.
 */
package com.welretra.radella.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import androidx.recyclerview.widget.RecyclerView;
import com.sytavik.welretra.lib.event.EventBusRegistry;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostContent;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.ad.AdDelegateAdapter;
import com.welretra.radella.ad.PostAdInserter;
import com.welretra.radella.cache.LikeManager;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.recyclerview.RecyclerResumer;
import com.welretra.radella.ui.base.ListCallback;
import com.welretra.radella.ui.post.PostListLoader;
import com.welretra.radella.ui.topic.TopicPostListViewModel;
import com.welretra.radella.ui.topic.TopicPostListViewModel.TopicParam;
import com.welretra.radella.ui.topic.TopicPostListViewModel.TopicPostListViewModelBase;
import com.welretra.radella.ui.widget.PostCell;
import com.welretra.radella.ui.widget.PostRecyViewScrollListener;
import com.welretra.radella.ui.widget.UIPostCell;
import com.welretra.radella.widget.BasePopupWindow;

import app.event.FavoritesChangedEvent;
import app.event.PostLikeEvent;
import app.event.PostsChangedEvent;
import app.locale.ToastUtil;
import app.network.api.ApiSchedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserMainPostFragment extends BaseEventFragment
        implements ListCallback, PostCell.ImageListener<Post> {

    /**
     * Values stored under KEY_TYPE; getPostType falls back to TYPE_USER_POSTS when the key is
     * missing, and initViewModel, onImageClick and several checks branch on them.
     */
    public static final int TYPE_USER_POSTS = 1;
    public static final int TYPE_FAVORITES = 2;
    public static final int TYPE_TOPIC_LATEST = 3;
    public static final int TYPE_TOPIC_HOT = 4;
    public static final int TYPE_TOPIC_ALL = 5;
    public static final int TYPE_TOPIC_OTHER = 6;
    public static final int TYPE_TOPIC_USER = 7;
    public static final int TYPE_TAG = 8;
    public static final int TYPE_TAG_LIST = 9;

    /**
     * Keys written by createFragment; the arguments Bundle survives fragment recreation, so these
     * values are the fragment's lasting configuration.
     */
    public static final String KEY_UID = "uid";
    public static final String KEY_TYPE = "type";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_AUTO = "auto";
    public static final String KEY_DELETE = "delete";
    public static final String KEY_EMPTY = "empty";

    private UserPostListViewModel viewModel;
    private MultiTypeAdapter adapter;
    private PostListPresenter postPresenter;
    private PostRecyViewScrollListener scrollListener;
    private PostListLoader postPopup;
    /**
     * Becomes true only after a successful delete, never after a load.
     */
    private boolean dataLoaded = false;
    private ViewGroup emptyView;
    private ViewGroup privateTipView;

    private MNRecyclerView recyclerView;

    /**
     * Calls getArguments without a null check, so every instance needs arguments, as
     * createFragment sets.
     */
    private int getPostType() {
        return getArguments().getInt(KEY_TYPE, TYPE_USER_POSTS);
    }

    /**
     * The view model comes from ViewModelProviders scoped to this fragment, so it outlives
     * configuration changes; its id or TopicParam is then pushed in from the arguments. Every
     * class here is stored in a UserPostListViewModel field, and the topic ones are cast to
     * TopicPostListViewModel. The TopicParam comes from KEY_CATEGORY, which is only present when
     * the factory passed a category.
     */
    private void initViewModel() {
        switch (getPostType()) {
            case TYPE_FAVORITES:
                viewModel = ViewModelProviders.of(this).get(FavoritesViewModel.class);
                break;
            case TYPE_TOPIC_LATEST:
                viewModel = ViewModelProviders.of(this).get(TopicPostListViewModel.TopicPostListTypeOneViewModel.class);
                ((TopicPostListViewModel)viewModel).setTopicParam(getArguments().getParcelable(KEY_CATEGORY));
                break;
            case TYPE_TOPIC_HOT:
                viewModel = ViewModelProviders.of(this).get(TopicPostListViewModel.TopicPostListTypeZeroViewModel.class);
                ((TopicPostListViewModel)viewModel).setTopicParam(getArguments().getParcelable(KEY_CATEGORY));
                break;
            case TYPE_TOPIC_ALL:
                viewModel = ViewModelProviders.of(this).get(TopicPostListViewModel.MusicPostListTypeOneViewModel.class);
                ((TopicPostListViewModel)viewModel).setTopicParam(getArguments().getParcelable(KEY_CATEGORY));
                break;
            case TYPE_TOPIC_OTHER:
                viewModel = ViewModelProviders.of(this).get(TopicPostListViewModel.MusicPostListTypeZeroViewModel.class);
                ((TopicPostListViewModel)viewModel).setTopicParam(getArguments().getParcelable(KEY_CATEGORY));
                break;
            case TYPE_TOPIC_USER:
                // Like the default case, this type is driven by the KEY_UID user id rather than a
                // topic param.
                viewModel = ViewModelProviders.of(this).get(TopicPostListViewModel.UserMainPostListViewModel.class);
                viewModel.setUserId(getArguments().getLong(KEY_UID));
                break;
            case TYPE_TAG:
                viewModel = ViewModelProviders.of(this).get(TopicPostListViewModel.SpecialTopicPostListViewModel.class);
                ((TopicPostListViewModel)viewModel).setTopicParam(getArguments().getParcelable(KEY_CATEGORY));
                break;
            case TYPE_TAG_LIST:
                viewModel = ViewModelProviders.of(this).get(TopicPostListViewModel.HomeBlockPostListViewModel.class);
                ((TopicPostListViewModel)viewModel).setTopicParam(getArguments().getParcelable(KEY_CATEGORY));
                break;
            case TYPE_USER_POSTS:
            default:
                viewModel = ViewModelProviders.of(this).get(UserPostListViewModel.class);
                viewModel.setUserId(getArguments().getLong(KEY_UID));
                break;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_main_post, container, false);
    }

    /**
     * Only looks up the three views; the wiring that needs the view model waits for
     * onActivityCreated.
     */
    @Override protected void initView(View root, @Nullable Bundle savedInstanceState) {
        super.initView(root, savedInstanceState);
        recyclerView = root.findViewById(R.id.mnrecycler_wrapperview);
        emptyView = root.findViewById(R.id.empty_view);
        privateTipView = root.findViewById(R.id.private_tip);
    }

    /**
     * Loads at once, offers delete on each post, and shows the empty view when nothing comes back.
     */
    public static UserMainPostFragment newUserPostsFragment(long userId) {
        return createFragment(userId, true, true, TYPE_USER_POSTS, null, true);
    }

    /**
     * Starts blank: auto is false, so showEmptyState runs at once, and with empty false even the
     * empty view stays hidden until reloadPosts is called.
     */
    public static UserMainPostFragment newNoAutoLoadFragment(long userId) {
        return createFragment(userId, false, false, TYPE_USER_POSTS, null, false);
    }

    /**
     * Passes user id 0 and adds an EventBusRegistry lifecycle observer; only this factory and
     * newTopicFragment add one.
     */
    public static UserMainPostFragment newFavoritesFragment() {
        UserMainPostFragment fragment =
                createFragment(0, true, true, TYPE_FAVORITES, null, true);
        fragment.getLifecycle().addObserver(new EventBusRegistry(fragment));
        return fragment;
    }

    /**
     * Not auto-loaded and without delete buttons; empty is true, so the empty view shows until a
     * load fills the list.
     */
    public static UserMainPostFragment newTopicFragment(long userId) {
        UserMainPostFragment fragment =
                createFragment(userId, false, false, TYPE_TOPIC_USER, null, true);
        fragment.getLifecycle().addObserver(new EventBusRegistry(fragment));
        return fragment;
    }

    /**
     * The category is stored only when non-null, so a type that reads KEY_CATEGORY gets null if it
     * was built without one.
     */
    private static UserMainPostFragment createFragment(long userId,
            boolean auto,
            boolean showDeleteBtn,
            int type,
            TopicParam category,
            boolean empty) {
        UserMainPostFragment fragment = new UserMainPostFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_UID, userId);
        args.putBoolean(KEY_AUTO, auto);
        args.putBoolean(KEY_DELETE, showDeleteBtn);
        args.putInt(KEY_TYPE, type);
        if (category != null) args.putParcelable(KEY_CATEGORY, category);
        args.putBoolean(KEY_EMPTY, empty);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Always attaches a TopicParam built from the name and id; empty is false, so an empty result
     * leaves no empty view.
     */
    public static UserMainPostFragment newCategoryFragment(int type, String category, long id) {
        return createFragment(0, true, false, type, TopicParam.create(category, id), false);
    }

    /**
     * Like newCategoryFragment, but the TopicParam carries only the id, and the empty view is
     * shown for an empty result.
     */
    public static UserMainPostFragment newCategoryIdFragment(int type, long id) {
        return createFragment(0, true, false, type, TopicParam.createWithId(id), true);
    }

    /**
     * A tag feed keyed by id, with an empty topic name in its TopicParam.
     */
    public static UserMainPostFragment newTagFragment(long tagId) {
        return createFragment(0, true, false, TYPE_TAG, TopicParam.create("", tagId), false);
    }

    /**
     * The view model is picked first, because the presenter choice and every observer below depend
     * on it.
     */
    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewModel();

        adapter = new MultiTypeAdapter();
        // In delete mode, a click on a post opens the delete dialog for that row instead of
        // anything else.
        if (getArguments().getBoolean(KEY_DELETE, false)) {
            postPresenter =
                    getPostType() == TYPE_USER_POSTS ? new SimplePostPresenter(this) : new SimplePostPresenter(
                            this, -65);
            postPresenter.getClickEvents().observe(this, p -> {
                int position = recyclerView.getInternalRecyclerView().getChildAdapterPosition(p.first);
                // NO_POSITION means the clicked view is no longer bound to an adapter position, so
                // the click is dropped.
                if (position != RecyclerView.NO_POSITION) showDeleteDialog(
                        recyclerView.clampPosition(position),
                        p.second);
            });
        } else {
            // Without delete mode, a TopicParam selects a presenter labelled with its topic name.
            // The user-topic view model gets a presenter with a custom handler, and every other
            // type gets a plain presenter.
            TopicParam param = null;
            if (viewModel instanceof TopicPostListViewModelBase) {
                param = ((TopicPostListViewModelBase)viewModel).getTopicParam();
            }

            boolean myTopic = viewModel instanceof TopicPostListViewModel.UserMainPostListViewModel;
            if (param != null)
                postPresenter = new PostListPresenter(this, param.getTopicName());
            else if (myTopic) postPresenter =
                    new PostListPresenter(this, -65, (v, rawEntry, post) -> {
                        // For another user's list the handler returns false and changes nothing;
                        // on the viewer's own list it always returns true.
                        long uid = getArguments().getLong(KEY_UID, 0);
                        if (uid != UserSessionManager.getInstance(v.getContext()).getUserId()) return false;
                        // A post that was not liked is removed at once, but a liked one is removed
                        // only if unlikePost reports success, so a failed unlike keeps the row.
                        boolean before = LikeManager.getInstance().isPostLiked(post);
                        if (!before || LikeManager.getInstance().unlikePost(post)) {
                            adapter.remove(post);
                            if (adapter.getItemCount() <= 0) {
                                showEmptyState();
                            }
                            // Flags 16 have bit 0x10 set and bit 1 clear, and the post has already
                            // left the adapter. So if this fragment gets its own event,
                            // handleLikeEvent sees exist false and 16 & 1 == 0, and it does not
                            // reload.
                            PostLikeEvent event = new PostLikeEvent(16, getArguments().getLong(KEY_UID));
                            event.setPost(post);
                            EventBus.getDefault().post(event);
                        }
                        return true;
                    });
            else postPresenter = getPostType() == TYPE_USER_POSTS ? new PostListPresenter(this)
                    : new PostListPresenter(this, -65);
        }

        // Taps on post images come back to onImageClick through this listener.
        postPresenter.setImageListener(this);
        adapter.register(postPresenter);
        adapter.register(new AdDelegateAdapter(getContext()));

        recyclerView.setAdapter(adapter);
        // Pull-to-refresh and the footer reach the view model through wrappers that do nothing
        // while viewModel is null.
        recyclerView.setRefreshHandler(this::refreshPosts);
        recyclerView.setFooterLoadCallback(this::loadMorePosts);
        // Kept in a field so the result observers can call scheduleSettle after new items land.
        scrollListener = new PostRecyViewScrollListener(postPresenter.getDataListener(), this);
        recyclerView.getInternalRecyclerView().addOnScrollListener(scrollListener);

        // LOADING and null results are skipped. After a pull refresh, or when the adapter is
        // empty, the page replaces all items; otherwise it is appended at the end. For example,
        // with 20 items shown, the next page is inserted from index 20.
        viewModel.getPostsResult().observe(getViewLifecycleOwner(), resource -> {
            if (resource == null) return;
            if (resource.status == Status.LOADING) {
                return;
            }
            // Read before showRefreshing(false) clears it, since this flag chooses between
            // replacing and appending below.
            boolean isPullRefresh = recyclerView.isRefreshing();
            if (isPullRefresh) showRefreshing(false);
            if (resource.status == Status.SUCCESS) {
                if (isPullRefresh || adapter.getItemCount() <= 0) {
                    adapter.setItems(PostAdInserter.insertAds(getContext(), resource.data.list));
                    if (adapter.getItemCount() > 0) {
                        scrollListener.scheduleSettle(recyclerView.getInternalRecyclerView(), true);
                    }
                } else {
                    // 插入广告
                    adapter.insertAll(adapter.getItemCount(),
                            PostAdInserter.insertAds(getContext(), resource.data.list));
                }
                // A nonzero isend marks the last page; setFooterState then turns LOAD_COMPLETE
                // into no footer at all.
                if (resource.data.isend != 0) {
                    setFooterState(FooterCreator.FooterState.STATE_LOAD_COMPLETE);
                } else {
                    setFooterState(FooterCreator.FooterState.STATE_LOAD_MORE);
                }
                if (adapter.getItemCount() <= 0) {
                    showEmptyState();
                } else {
                    emptyView.setVisibility(View.GONE);
                    privateTipView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } else if (resource.status == Status.ERROR) {
                // Code 14001 shows the private tip only on a user-posts list; any other error
                // re-enables load-more and shows the message.
                if (resource.code == 14001 && getPostType() == TYPE_USER_POSTS) {
                    showPrivateState();
                } else {
                    setFooterState(FooterCreator.FooterState.STATE_LOAD_MORE);
                    ToastUtil.showToast(getActivity(), resource.message);
                }
            }
        });
        // The host activity is cast to LoginGuardActivity for the progress calls. On success,
        // resource.data is the Pair of adapter position and post that showDeleteDialog gave to
        // deletePost, and exactly one row at that position is removed.
        viewModel.getDeleteResult().observe(getViewLifecycleOwner(), new Observer<Resource<Object>>() {
            @Override public void onChanged(@Nullable Resource<Object> resource) {
                if (resource.status == Status.LOADING) {
                    ((LoginGuardActivity)getActivity()).showProgress();
                    return;
                }
                ((LoginGuardActivity)getActivity()).hideProgress();
                if (resource.status == Status.ERROR) {
                    ToastUtil.showToast(getActivity(), resource.message);
                }
                if (resource.status == Status.SUCCESS) {
                    Pair<Integer, Post> result = (Pair<Integer, Post>)resource.data;
                    adapter.removeRange(result.first, 1);
                    if (adapter.getItemCount() <= 0)
                        showEmptyState();
                    // Once set, onDestroyView posts PostsChangedEvent for TYPE_USER_POSTS lists.
                    dataLoaded = true;
                }
            }
        });

        // Any action result, whatever its value, reloads the whole list; the event handlers
        // trigger this by setting ApiSchedulers.EMPTY.
        viewModel.getActionResult().observe(getViewLifecycleOwner(), v -> reloadPosts());

        // Replaces the list with pair.first's posts without inserting ads, then scrolls to the
        // index in pair.second.
        viewModel.getPageSelection().observe(getViewLifecycleOwner(), pair -> {
            showRefreshing(false);
            List<Post> posts = pair.first.list;
            adapter.setItems(posts);

            if (pair.first.isend != 0) {
                setFooterState(FooterCreator.FooterState.STATE_LOAD_COMPLETE);
            } else {
                setFooterState(FooterCreator.FooterState.STATE_LOAD_MORE);
            }
            recyclerView.scrollToPosition(pair.second.intValue());
            if (adapter.getItemCount() > 0) {
                scrollListener.scheduleSettle(recyclerView.getInternalRecyclerView(), true);
            }
        });
        getLifecycle().addObserver(new RecyclerResumer(recyclerView));

        // 自动加载或空页面
        if (!getArguments().getBoolean(KEY_AUTO, false)) {
            showEmptyState();
        } else {
            reloadPosts();
        }
    }

    /**
     * LOAD_COMPLETE is never passed on: it becomes STATE_NO_FOOTER, so a finished list shows no
     * footer.
     */
    private void setFooterState(FooterCreator.FooterState state) {
        if (state == FooterCreator.FooterState.STATE_LOAD_COMPLETE) {
            state = FooterCreator.FooterState.STATE_NO_FOOTER;
        }
        recyclerView.setState(state);
    }

    /**
     * Does nothing without a view, below RESUMED, or while a refresh runs, and a non-refresh call
     * also needs the user-visible hint. Otherwise it jumps to the top and reloads.
     */
    @Override public void onLoad(boolean refreshing) {
        if (recyclerView == null) return;
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        if (!refreshing) if (!getUserVisibleHint()) return;
        if (recyclerView.isRefreshing()) return;
        recyclerView.scrollToPosition(0);
        reloadPosts();
    }

    /**
     * Public so a host can refresh an existing fragment. It resets to the list view with no
     * footer, and it delays the refresh by 30 ms when the view model does not exist yet.
     */
    public void reloadPosts() {
        // UserPostListActivity calls this from onCreate on a restored fragment, whose view may not
        // exist yet.
        if (recyclerView == null) return;
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        privateTipView.setVisibility(View.GONE);
        setFooterState(FooterCreator.FooterState.STATE_NO_FOOTER);
        if (viewModel == null) {
            recyclerView.postDelayed(() -> recyclerView.refresh(), 30);
        } else {
            recyclerView.refresh();
        }
    }

    private void refreshPosts() {
        if (viewModel == null) return;
        viewModel.refresh();
    }

    private void loadMorePosts() {
        if (viewModel == null) return;
        viewModel.loadMore();
    }

    /**
     * The index is looked up in the view model's post list, not in the adapter, whose positions
     * can differ once ads are inserted. A post missing from that list opens nothing. Any earlier
     * popup is released before a new one replaces it.
     */
    @Override public void onImageClick(UIPostCell view, Post post, List extra, int position) {
        if (viewModel == null) return;
        final int index = viewModel.getPosts().indexOf(post);
        if (index == -1) return;
        if (postPopup != null) postPopup.release();
        postPopup = new PostActionPopup(getContext(), viewModel.getPosts(), index, position);
        postPopup.setListener(new PostListLoader.EmptyPostListener() {
            @Override public void onPostSelected(PostContent content, PostListLoader.PostListSnapshot snapshot) {
                viewModel.selectPost(content);
            }
        });
        // The browser mode follows the post type; the topic cases read a TopicParam from
        // KEY_CATEGORY and dereference it.
        switch (getPostType()) {
            case TYPE_TOPIC_USER:
                postPopup.openBrowser(17);
                break;
            case TYPE_USER_POSTS:
            default:
                // TYPE_USER_POSTS and unknown types open the browser excluding the user of KEY_UID.
                postPopup.openBrowserExcludingUser(getArguments().getLong(KEY_UID));
                break;
            case TYPE_FAVORITES:
                postPopup.openBrowser(272);
                break;
            case TYPE_TOPIC_LATEST:
            case TYPE_TOPIC_HOT:
                TopicParam param = getArguments().getParcelable(KEY_CATEGORY);
                postPopup.openBrowserExcludingTopic(param.getTopicName());
                break;
            case TYPE_TOPIC_ALL:
            case TYPE_TOPIC_OTHER:
                TopicParam music = getArguments().getParcelable(KEY_CATEGORY);
                postPopup.openBrowserExcludingMusic(music.getId());
                break;
            case TYPE_TAG:
            case TYPE_TAG_LIST:
                postPopup.openBrowser(1);
                break;
        }
    }

    /**
     * A tap on the item opens the same browser as an image tap, with no extra list and position 0.
     */
    @Override public void onItemClick(UIPostCell view, Post post) {
        onImageClick(view, post, null, 0);
    }

    @Override public void onReachedEnd() {
        // Goes through onLoad with refreshing false, so the same lifecycle and
        // refreshing checks apply.
        onLoad(false);
    }

    /**
     * Only favorites lists react, and only to events with bit 1 set; setting the action result
     * reloads the list through its observer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoritesPostEvent(FavoritesChangedEvent event) {
        if (getPostType() != TYPE_FAVORITES) return;

        if ((event.getFlags() & 1) != 0) {
            if (viewModel != null) viewModel.getActionResult().setValue(ApiSchedulers.EMPTY);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikePostEvent(PostLikeEvent event) {
        handleLikeEvent(event.getUserId(), event);
    }

    /**
     * Other listeners hear about changes only when a delete succeeded on a user-posts list, so
     * just viewing and leaving posts nothing.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        if (dataLoaded && getPostType() == TYPE_USER_POSTS) {
            EventBus.getDefault().post(PostsChangedEvent.create());
        }
    }

    @Override protected void onLazyRelease() {
        super.onLazyRelease();
    }

    @Override protected void onLazyLoad() {
        super.onLazyLoad();
    }

    /**
     * Only TYPE_TOPIC_USER lists for the event's user react, and a null event forces a reload.
     * Otherwise a post already in the adapter reloads on flag 0x10, and a missing post reloads on
     * flag 1. For example, flags 0x11 reload in either case.
     */
    private void handleLikeEvent(long uid, PostLikeEvent event) {
        if (getPostType() != TYPE_TOPIC_USER) return;
        if (getArguments().getLong(KEY_UID) != uid) return;

        if (viewModel != null && event == null) {
            viewModel.getActionResult().setValue(ApiSchedulers.EMPTY);
        } else if (viewModel != null && adapter != null) {
            boolean exist = adapter.indexOf(event.getPost()) >= 0;
            if (exist && (event.getFlags() & 0x10) != 0) {
                viewModel.getActionResult().setValue(ApiSchedulers.EMPTY);
            } else if (!exist && (event.getFlags() & 1) != 0) {
                viewModel.getActionResult().setValue(ApiSchedulers.EMPTY);
            }
        }
    }

    /**
     * KEY_EMPTY decides between the empty view and a blank area. The list is made INVISIBLE rather
     * than GONE, so it keeps its layout space.
     */
    private void showEmptyState() {
        recyclerView.setVisibility(View.INVISIBLE);
        if (getArguments().getBoolean(KEY_EMPTY, false)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        privateTipView.setVisibility(View.GONE);
    }

    /**
     * Used for the 14001 error on user-posts lists; it hides both the list and the empty view.
     */
    private void showPrivateState() {
        recyclerView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.GONE);
        privateTipView.setVisibility(View.VISIBLE);
    }

    protected void showRefreshing(boolean visible) {
        recyclerView.setRefreshing(visible);
    }

    /**
     * The adapter position is captured when the dialog opens and travels with the post as a Pair
     * through deletePost, so the delete-result observer removes that row.
     */
    private void showDeleteDialog(int adapterPosition, Post post) {
        new BasePopupWindow(getActivity()) {

            @Override protected View createContentView() {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_baseuser_popup, null);
                ((TextView)view.findViewById(R.id.action)).setText(R.string.comment_delete);
                view.findViewById(R.id.action).setOnClickListener(v -> {
                    dismiss();
                    if (viewModel == null) return;
                    viewModel.deletePost(post.postId,
                            post.posterUserId,
                            Pair.create(adapterPosition, post));
                });
                view.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
                return view;
            }
        }.show();
    }

    /**
     * Differs from PostListPresenter only in passing true as the third argument; the one-argument
     * form passes -66.
     */
    private static class SimplePostPresenter extends PostListPresenter {

        public SimplePostPresenter(Fragment fragment) {
            this(fragment, -66);
        }

        public SimplePostPresenter(Fragment fragment, int defaultVal) {
            super(fragment, defaultVal, true);
        }
    }

    /**
     * An inner class so loadNextPage can use the fragment's viewModel and autoDisposeUntilDestroy.
     * It requests the next page, handles the result on the main thread, and reports success or
     * error with the same offset; other statuses are ignored.
     */
    private class PostActionPopup extends PostListLoader {

        public PostActionPopup(Context context,
                List<? extends PostContent> list,
                int t,
                int t1) {
            super(context, list, t, t1);
        }

        @Override protected void loadNextPage(final int offset) {
            if (viewModel == null) return;
            viewModel.nextPageObservable()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(autoDisposeUntilDestroy())
                    .subscribe(mResponseResource -> {
                        if (mResponseResource.status == Status.SUCCESS) {
                            onPageLoaded(offset,
                                    mResponseResource.data.isend != 0,
                                    mResponseResource.data.list);
                        } else if (mResponseResource.status == Status.ERROR) {
                            onPageError(offset, mResponseResource.message);
                        }
                    });
        }
    }
}
