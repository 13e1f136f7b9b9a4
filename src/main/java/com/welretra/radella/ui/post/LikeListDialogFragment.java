/*
 * Shows a bottom-sheet list of the users who liked one post, loaded page by page from a remote
 * service. newInstance stores the post id, the like total and the sheet height in the arguments.
 * show finds the host activity and opens the sheet only while that activity is resumed.
 * LikeListViewModel is scoped to the fragment; it requests pages and publishes each result through
 * a LiveData, which the fragment observes to fill MultiTypeAdapter, switch to the empty view and
 * set the footer. Tapping a row opens that user's page and fires a second LiveData, which makes
 * the fragment install a one-shot exit shared-element callback on the activity.
 */
package com.welretra.radella.ui.post;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import me.shaohui.bottomdialog.BaseBottomDialog;
import app.locale.SingleLiveEvent;
import app.locale.ToastUtil;

import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.LikeDetail;
import com.sytavik.welretra.protocol.model.LikePageParam;
import com.sytavik.welretra.protocol.model.PageData;
import com.welretra.radella.R;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.BaseViewModel;
import com.welretra.radella.ui.user.UserMainActivity;
import com.welretra.radella.util.DateUtils;
import com.welretra.radella.util.ViewUtils;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserNicknameView;
import com.welretra.uikit.UserPortraitView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;

public class LikeListDialogFragment extends BaseBottomDialog {
    private static final String ARG_POST_ID = "postId";
    private static final String ARG_HEIGHT = "height";
    private static final String ARG_TOTAL = "total";
    private MNRecyclerView recyclerView;
    private MultiTypeAdapter adapter;
    private TextView titleView;
    private ViewGroup emptyView;
    /**
     * Keeps this fragment instance across activity recreation.
     */
    public LikeListDialogFragment() {
        setRetainInstance(true);
    }

    @Override
    public void bindView(View view) {
        // Only looks up views here; onActivityCreated sets up the adapter, the observers and the
        // first load, and it relies on the fields assigned here.
        titleView = view.findViewById(R.id.title);
        showTitle(view.getContext());
        ImageButton close = view.findViewById(R.id.close);
        close.setOnClickListener(v -> dismiss());
        recyclerView = view.findViewById(R.id.mnrecycler_wrapperview);
        emptyView = view.findViewById(R.id.empty_view);
    }

    @Override
    public int getHeight() {
        // Precondition: build the fragment through newInstance, because the arguments are read
        // here without a null check.
        return getArguments().getInt(ARG_HEIGHT);
    }

    /**
     * Packs the arguments that getHeight, showTitle and onActivityCreated read back; total only
     * feeds the title, and the list itself is loaded by post id.
     */
    public static LikeListDialogFragment newInstance(long postId, long total, int height) {
        LikeListDialogFragment dialogFragment = new LikeListDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_POST_ID, postId);
        args.putInt(ARG_HEIGHT, height);
        args.putLong(ARG_TOTAL, total);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bottom_up_like_list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = getContext();
        adapter = new MultiTypeAdapter();
        // Stable ids come from LikeItemDelegate.getItemId, which returns the adapter position.
        adapter.setHasStableIds(true);
        adapter.register(new LikeItemDelegate(this));
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh reloads from the first page; the footer callback asks for the page after
        // the last one loaded.
        recyclerView.setRefreshHandler(this::refresh);
        recyclerView.setFooterLoadCallback(this::loadMore);
        recyclerView.setLoadEnabled(false);

        int dividerColor = ContextCompat.getColor(context, R.color.line_divider_light_white);

        DividerDecoration itemDecoration = new DividerDecoration(context, dividerColor, 0, (android.graphics.drawable.Drawable) null);
        recyclerView.getInternalRecyclerView().addItemDecoration(itemDecoration);

        // Setting the post id also resets the view model's page counter, so the first request asks
        // for page 1.
        getViewModel().setPostId(getArguments().getLong(ARG_POST_ID));
        getViewModel().getPageData().observe(this, data -> {
            // Null clears the footer, and LOADING is ignored, so the list only changes when a
            // final result arrives.
            if (data == null) {
                applyFooterState(FooterCreator.FooterState.STATE_NO_FOOTER);
                return;
            }
            if (data.status == Status.LOADING) {
                return;
            }
            // Read before the spinner is stopped: a result that arrives during a refresh replaces
            // the list instead of being appended to it.
            boolean loadingPull = recyclerView.isRefreshing();
            if (loadingPull) {
                setRefreshing(false);
            }

            if (data.status == Status.SUCCESS) {
                // Replaces the items when refreshing or when nothing is shown yet, and appends
                // otherwise; for example, with 10 rows shown the next 10 go to positions 10 to 19.
                if (loadingPull || adapter.getItemCount() <= 0) {
                    adapter.setItems(data.data.list);
                } else {
                    adapter.insertAll(adapter.getItemCount(), data.data.list);
                }
                // A nonzero isend means no further pages, and applyFooterState turns LOAD_COMPLETE
                // into no footer.
                if (data.data.isend != 0) {
                    applyFooterState(FooterCreator.FooterState.STATE_LOAD_COMPLETE);
                } else {
                    applyFooterState(FooterCreator.FooterState.STATE_LOAD_MORE);
                }

                showEmptyView(adapter.getItemCount() <= 0);
            } else if (data.status == Status.ERROR) {
                // On error with no rows, the empty view replaces the list; with rows shown, the
                // load-more footer stays so another page can still be requested. The message is
                // toasted in both cases.
                if (adapter.getItemCount() <= 0) {
                    applyFooterState(FooterCreator.FooterState.STATE_NO_FOOTER);
                    showEmptyView(true);
                } else {
                    applyFooterState(FooterCreator.FooterState.STATE_LOAD_MORE);
                }
                ToastUtil.showToast(getActivity(), data.message);
            }
        });
        // Shows the list, hides the empty view and starts the first load with the refresh spinner
        // on.
        showLoadingState();

        // Deferred with post until the list is attached; it then replaces the dialog window's
        // animation style with BottomDialog_NOAnimation.
        recyclerView.post(() -> getDialog().getWindow().getAttributes().windowAnimations = R.style.BottomDialog_NOAnimation);
        // Fires when a row is tapped; see LikeViewHolder.bind.
        getViewModel().getRefreshSignal().observe(this, signal -> {
            installExitCallback();
        });
    }

    private void applyFooterState(FooterCreator.FooterState state) {
        // Callers may pass LOAD_COMPLETE, but the list shows it as no footer, so a fully loaded
        // list ends without a footer row.
        if (state == FooterCreator.FooterState.STATE_LOAD_COMPLETE) {
            state = FooterCreator.FooterState.STATE_NO_FOOTER;
        }
        recyclerView.setState(state);
    }

    private void showLoadingState() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        applyFooterState(FooterCreator.FooterState.STATE_NO_FOOTER);
        // The spinner flag set here is what makes the first result replace the list rather than
        // append to it.
        setRefreshing(true);
        refresh();
    }

    private void refresh() {
        getViewModel().reload();
    }

    private void setRefreshing(boolean refreshing) {
        recyclerView.setRefreshing(refreshing);
    }

    private void loadMore() {
        getViewModel().requestNextPage();
    }

    private void showTitle(Context context) {
        Bundle args = getArguments();
        // The title uses the total passed in at creation, not the number of rows loaded; for
        // example, total 42 is passed to like_list_title_fmt as the string "42".
        long total = args.getLong(ARG_TOTAL);
        titleView.setText(context.getString(R.string.like_list_title_fmt, Long.toString(total)));
    }

    private void showEmptyView(boolean showEmpty) {
        if (showEmpty) {
            // The list becomes INVISIBLE rather than GONE, so it keeps its space in the layout
            // while the empty view shows.
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders every item as a LikeDetail row, because accepts always returns true; all holders it
     * creates share one image config and one inflater.
     */
    private static class LikeItemDelegate extends MultiTypeAdapter.ItemProvider<LikeViewHolder, LikeDetail> {
        private UrlImageView.GlideConfig imageLoaderFactory;
        private LayoutInflater inflater;
        /**
         * Weak, so the click handlers in the holders don't keep the fragment reachable; they check
         * for null before use.
         */
        private WeakReference<Fragment> fragmentRef;

        LikeItemDelegate(Fragment fragment) {
            this.imageLoaderFactory = UrlImageView.GlideConfig.forFragment(fragment);
            this.inflater = LayoutInflater.from(fragment.getContext());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public LikeViewHolder createViewHolder(ViewGroup parent) {
            View itemView = inflater.inflate(R.layout.like_list_item, parent, false);
            return new LikeViewHolder(itemView, imageLoaderFactory, fragmentRef);
        }

        @Override
        public void onBind(LikeDetail data, LikeViewHolder viewHolder, int position) {
            viewHolder.bind(data);
        }

        @Override
        public long getItemId(LikeDetail data, int position) {
            // The id is just the position, so a row keeps its id only while its position stays the
            // same.
            return position;
        }

        @Override
        public boolean accepts(Object item) {
            return true;
        }
    }

    private static class LikeViewHolder extends RecyclerView.ViewHolder {
        private UserPortraitView portraitView;
        private TextView descView;
        private UserNicknameView nameView;
        private WeakReference<Fragment> fragmentRef;

        LikeViewHolder(View itemView, UrlImageView.GlideConfig imageLoaderFactory, WeakReference<Fragment> fragmentRef) {
            super(itemView);
            portraitView = itemView.findViewById(R.id.user_portrait);
            portraitView.glideConfig = imageLoaderFactory;
            descView = itemView.findViewById(R.id.desc);
            nameView = itemView.findViewById(R.id.name);
            this.fragmentRef = fragmentRef;
        }

        /**
         * Binding replaces the click listener, so a recycled holder opens the user of the row it
         * currently shows.
         */
        public void bind(LikeDetail detail) {
            portraitView.bindUser(detail.userid, detail.headicon);
            nameView.bindUser(detail.userid, detail.nickname);
            descView.setText(DateUtils.formatRelativeTimeLocalized(
                    descView.getContext(), detail.createtime));
            itemView.setOnClickListener(v -> {
                // Opens the user page first, then raises the refresh signal.
                // ViewModelProviders.of(fragment) returns the same view model as getViewModel,
                // because both are scoped to this fragment.
                UserMainActivity.launchWithTransition(itemView, portraitView, detail.userid);
                Fragment fragment = fragmentRef.get();
                if (fragment != null) {
                    LikeListViewModel viewModel = ViewModelProviders.of(fragment)
                            .get(LikeListViewModel.class);
                    viewModel.getRefreshSignal().setValue(true);
                }
            });
        }
    }

    /**
     * Returns without showing below RESUMED, so no fragment transaction is committed after the
     * activity's state may have been saved.
     */
    private static void showIfResumed(
            FragmentActivity activity, long postId, long total) {
        Lifecycle lifecycle = activity.getLifecycle();
        if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        // The height is 0.7 times the returned value plus one, truncated to int; for example, 2000
        // gives (int) 1401.0 = 1401.
        int maxHeight = (int) (com.luck.picture.lib.n.h.a(activity) * 0.7 + 1.0);
        LikeListDialogFragment dialogFragment = LikeListDialogFragment.newInstance(postId, total, maxHeight);
        dialogFragment.show(activity.getSupportFragmentManager(),
                LikeListDialogFragment.class.getSimpleName());
    }

    public static void show(View anchorView, long postId, long total) {
        // Returns silently when the view has no activity or when the activity is not a
        // FragmentActivity, because a support fragment manager is needed.
        Activity activity = ViewUtils.getActivity(anchorView);
        if (activity == null) {
            return;
        } else if (!(activity instanceof FragmentActivity)) {
            return;
        }

        showIfResumed((FragmentActivity) activity, postId, total);
    }

    private LikeListViewModel getViewModel() {
        return ViewModelProviders.of(this)
                .get(LikeListViewModel.class);
    }

    public static class LikeListViewModel extends BaseViewModel {
        private long postId;
        /**
         * Counts the pages already loaded; each request asks for pageIndex + 1, so the first one
         * asks for page 1.
         */
        private int pageIndex = 0;
        private final int PAGE_SIZE = 10;
        private MutableLiveData<Boolean> refreshSignal = new SingleLiveEvent<>();
        private MutableLiveData<Resource<PageData<LikeDetail>>> pageData = new SingleLiveEvent<>();

        public LikeListViewModel(@NonNull Application application) {
            super(application);
        }

        void setPostId(long postId) {
            this.postId = postId;
            this.pageIndex = 0;
        }

        LiveData<Resource<PageData<LikeDetail>>> getPageData() {
            return pageData;
        }

        public MutableLiveData<Boolean> getRefreshSignal() {
            return refreshSignal;
        }

        void reload() {
            // Resetting to 0 makes the next request fetch page 1 again.
            pageIndex = 0;
            requestNextPage();
        }

        void requestNextPage() {
            LikePageParam likePageParam = new LikePageParam();
            likePageParam.postid = postId;
            likePageParam.pageindex = pageIndex + 1;
            likePageParam.pagesize = PAGE_SIZE;
            // observeOn comes before map, so map runs on the main thread. The counter advances
            // only on SUCCESS and before the result is published, so a failed page is requested
            // again by the next loadMore.
            addDisposable(getRemoteService().fetchLikeDetails(likePageParam)
                    .compose(resultTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(ret -> {
                        if (ret.status == Status.SUCCESS) {
                            pageIndex += 1;
                        }
                        return ret;
                    })
                    .subscribe((Consumer<Resource<PageData<LikeDetail>>>) data -> {
                        pageData.setValue(data);
                    }));
        }
    }

    /**
     * The callback removes itself after its first onSharedElementStart, so it affects only one
     * exit transition; each row tap installs a new one.
     */
    private void installExitCallback() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            fragmentActivity.setExitSharedElementCallback(
                    new SharedElementCallback() {

                        @Override
                        public void onSharedElementStart(List<String> names,
                                      List<View> sharedElements, List<View> sharedSnapshots) {
                            super.onSharedElementStart(names, sharedElements, sharedSnapshots);
                            nudgeListIfNonEmpty();
                            FragmentActivity fragmentActivity = getActivity();
                            if (fragmentActivity != null) {
                                fragmentActivity.setExitSharedElementCallback((SharedElementCallback) null);
                            }
                        }
                    });
        }
    }

    /**
     * Scrolls down one pixel and back in a single posted task, leaving the position unchanged;
     * returns false without posting when the adapter isn't created yet or has no rows.
     */
    private boolean nudgeListIfNonEmpty() {
        if (adapter == null || adapter.getItemCount() <= 0) {
            return false;
        }
        final RecyclerView recyclerView = this.recyclerView.getInternalRecyclerView();
        recyclerView.post(() -> {
            recyclerView.scrollBy(0, 1);
            recyclerView.scrollBy(0, -1);
        });

        return true;
    }
}
