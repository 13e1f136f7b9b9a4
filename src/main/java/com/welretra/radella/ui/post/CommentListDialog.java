/*
 * Shows a bottom-sheet dialog that lists a post's comments page by page and lets the user like,
 * reply to, delete and write comments. The arguments set by newInstance carry the post ID, the
 * poster ID, the starting count and the height. bindView wires the views first, then
 * onActivityCreated reads the IDs, builds the recycler and opens CommentListMV, whose live data
 * drive the list, the title count and deletions. Writing and replying share one
 * CommentPublishFragment slot, and a successful publish prepends the new comment locally. When the
 * dialog is dismissed, a weakly held Refreshable is asked to refresh.
 */
package com.welretra.radella.ui.post;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.locale.ToastUtil;

import com.luck.picture.lib.n.h;
import com.sytavik.welretra.lib.event.ProgressController;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PostCommentInfo;
import com.welretra.radella.R;
import com.welretra.radella.cache.LikeManager;
import com.welretra.radella.common.LoginGuard;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.Refreshable;
import com.welretra.radella.ui.post.postdetail.CommentAdapter;
import com.welretra.radella.ui.post.postdetail.CommentPublishFragment;
import com.welretra.radella.util.ViewUtils;

import me.shaohui.bottomdialog.BaseBottomDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommentListDialog extends BaseBottomDialog {
    private static final String ARG_POST_ID = "postId";
    private static final String ARG_POSTER_USER_ID = "posteruserid";
    private static final String ARG_HEIGHT = "height";
    private static final String ARG_TOTAL = "total";
    /**
     * Holds comments in display order: later pages are appended at the end, while comments
     * published from this dialog are inserted at position 0.
     */
    private MultiTypeAdapter adapter;
    private MNRecyclerView recyclerView;
    private ProgressController progressController;
    private ViewGroup emptyView;
    /**
     * Scoped to this dialog and assigned in onActivityCreated; the list listeners and observers
     * all use it, so none of them may run before that point.
     */
    private CommentListMV commentViewModel;
    private long postId;
    private TextView titleView;
    /**
     * The one publish fragment opened from this dialog. Opening a write or a reply replaces it,
     * and onDestroy dismisses it.
     */
    private CommentPublishFragment commentDialog;
    private long posterUserId;
    /**
     * Held weakly so the dialog does not keep the listener alive. It may wrap null when no
     * listener was given.
     */
    private WeakReference<Refreshable> dismissListener;

    /**
     * INVISIBLE keeps the list's layout space while the empty view shows, whereas the empty view
     * is fully GONE when the list is shown.
     */
    private void showEmptyState(boolean setEmpty) {
        if (setEmpty) {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void initProgress() {
        // The cast relies on the host being an AppCompatActivity, which
        // showCommentListWithListener checks before showing the dialog.
        progressController = new ProgressController((AppCompatActivity) getActivity());
        getLifecycle().addObserver(progressController);
    }

    private void initRecycler() {
        adapter = new MultiTypeAdapter();
        // posterUserId must already be read from the arguments, as onActivityCreated does before calling this.
        CommentAdapter delegate = new CommentAdapter(posterUserId);
        delegate.setActionListener(new CommentAdapter.CommentActionListener() {
            @Override
            public void onPraise(PostCommentInfo comment) {
                // Toggles the like: a comment already liked is unliked, otherwise it is liked.
                // Both calls pass the post held by the view model.
                if (LikeManager.getInstance().isCommentLikedById(Long.valueOf(comment.commentid))) {
                    LikeManager.getInstance().unlikeComment(comment, commentViewModel.getPost());
                } else {
                    LikeManager.getInstance().likeComment(comment,commentViewModel.getPost());
                }
            }

            @Override
            public void onReply(PostCommentInfo comment) {

                showReplyDialog(comment);
            }

            @Override
            public void onDelete(PostCommentInfo comment) {
                // The progress shown here stays up until getDeleteCommentLive emits.
                showProgress();
                commentViewModel.deleteComment(comment);
            }
        });
        adapter.register(delegate);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh reloads from the start, and the footer asks for the next page. The list
        // observer tells the two apart with isRefreshing.
        recyclerView.setRefreshHandler(() -> commentViewModel.reloadComments());
        recyclerView.setFooterLoadCallback(() -> commentViewModel.loadComments());
    }

    private void observeNewComments() {
        commentViewModel.getDeleteCommentLive().observe(this, new Observer<PostCommentInfo>() {
            @Override
            public void onChanged(@Nullable final PostCommentInfo remove) {
                // Runs even when the emitted value is null, so the progress started in onDelete is
                // always cleared.
                hideProgress();
                if (remove != null) {
                    adapter.remove(remove);
                }
            }
        });
    }

    private void observeComments() {
        commentViewModel.getCommentListResult().observe(this, new Observer<Resource<PageData<PostCommentInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource<PageData<PostCommentInfo>> pageDataResource) {
                // Read before setRefreshing(false) below clears it, because this value decides
                // whether a page is appended or replaces the list.
                boolean refreshState = recyclerView.isRefreshing();

                // A null result removes the footer and stops any refresh spinner, but leaves the
                // items untouched.
                if (pageDataResource == null) {
                    recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
                    if (refreshState) {
                        recyclerView.setRefreshing(false);
                    }
                    return;
                }
                // LOADING is skipped, so the spinner and footer stay as they are until a final
                // result arrives.
                if (pageDataResource.status == Status.LOADING) {
                    return;
                }

                if (refreshState) {
                    recyclerView.setRefreshing(false);
                }

                if (pageDataResource.status == Status.SUCCESS) {
                    // Example: with 20 comments shown, a footer load returning 20 more inserts
                    // them at 20, giving 40. After a refresh, or when the list is empty, the page
                    // replaces the content.
                    if (!refreshState && adapter.getItemCount() > 0) {
                        adapter.insertAll(adapter.getItemCount(), pageDataResource.data.list);
                    } else {
                        adapter.setItems(pageDataResource.data.list);
                    }

                    // A nonzero isend marks the last page and removes the footer. A value of 0
                    // keeps the load-more footer.
                    if (pageDataResource.data.isend != 0) {
                        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
                    } else {
                        recyclerView.setState(FooterCreator.FooterState.STATE_LOAD_MORE);
                    }

                    showEmptyState(adapter.getItemCount() <= 0);

                } else if (pageDataResource.status == Status.ERROR) {
                    recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);

                    ToastUtil.showToast(getActivity(), pageDataResource.message);
                }
            }
        });
    }

    private void observeCommentCount() {
        commentViewModel.getCommentCountLive().observe(this, new Observer<Long>() {
            @Override
            public void onChanged(@Nullable Long total) {
                setCommentCount(total);
            }
        });
    }

    /**
     * Returns without showing anything when the activity is gone or not resumed. Otherwise it
     * dismisses any open publish fragment and opens a new one with a null comment, meaning a
     * top-level comment. The callback is attached before show.
     */
    private synchronized void showWriteCommentDialog() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (!activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }

        if (commentDialog != null && commentDialog.isAdded()) {
            commentDialog.dismiss();
        }

        commentDialog = CommentPublishFragment.newInstance(postId, posterUserId, null);
        observeDialog(commentDialog);
        commentDialog.show(activity.getSupportFragmentManager());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The publish fragment lives in the activity's fragment manager, so it is dismissed here
        // to keep it from outliving this dialog.
        if (commentDialog != null && commentDialog.isAdded()) {
            commentDialog.dismiss();
        }
    }

    @Override
    public int getHeight() {
        // newInstance always stores ARG_HEIGHT, so this returns the height computed by the caller.
        Bundle arg = getArguments();
        return arg.getInt(ARG_HEIGHT);
    }

    public void hideProgress() {
        progressController.hideProgress();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Refreshes only when a listener was set and has not been garbage-collected.
        if (dismissListener != null && dismissListener.get() != null) {
            dismissListener.get().refresh();
        }
    }

    public void setLoading(boolean show) {
        progressController.showProgress(show);
    }

    public void showProgress() {
        setLoading(true);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bottom_up_comment_list;
    }

    @Override
    public void bindView(View view) {
        titleView = view.findViewById(R.id.title);
        // Starts from the count passed in the arguments (0 if missing); later updates come from
        // getCommentCountLive.
        long total = getArguments().getLong(ARG_TOTAL, 0);
        setCommentCount(total);
        ImageButton close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recyclerView = view.findViewById(R.id.mnrecycler_wrapperview);
        emptyView = view.findViewById(R.id.empty_view);

        View write_comment_layout = view.findViewById(R.id.write_comment_layout);
        write_comment_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the write dialog only when runIfLoggedIn returns true.
                if (LoginGuard.runIfLoggedIn(v,null)) {
                    showWriteCommentDialog();
                }
            }
        });


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // recyclerView and emptyView must already be set by bindView, because initRecycler
        // and the lines below use them.
        postId = bundle.getLong(ARG_POST_ID);
        posterUserId = bundle.getLong(ARG_POSTER_USER_ID);


        initProgress();
        initRecycler();


        // Starts in list mode; the first SUCCESS result then decides between the list and the
        // empty state.
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        commentViewModel = ViewModelProviders.of(this).get(CommentListMV.class);
        // Gives the view model the post and poster IDs before the three observers attach.
        commentViewModel.open(postId, posterUserId);
        observeComments();
        observeCommentCount();
        observeNewComments();


    }

    public static CommentListDialog newInstance(long postId, long posterUserId, long commentCount, int dialogHeight) {
        CommentListDialog dialog = new CommentListDialog();
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_POST_ID, postId);
        bundle.putLong(ARG_POSTER_USER_ID, posterUserId);
        bundle.putInt(ARG_HEIGHT, dialogHeight);
        bundle.putLong(ARG_TOTAL, commentCount);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void setCommentCount(long count) {
        // Formats R.string.comment_count with the count as a string; for example, 12 is passed as
        // "12".
        titleView.setText(getString(R.string.comment_count, String.valueOf(count)));
    }

    private synchronized void observeDialog(CommentPublishFragment commentDialog) {
        if (commentDialog != null) {
            // onPublishStart is left empty, and only the result is handled.
            commentDialog.setCallback(new CommentPublishFragment.CommentPublishCallback() {
                @Override
                public void onPublishStart() {

                }

                @Override
                public void onPublishResult(boolean success, PostCommentInfo data) {
                    // Only a successful publish that returns data updates anything: the comment is
                    // prepended, a post event is sent and the view model's count is incremented.
                    if (success && data != null) {
                        prependComment(data);
                        commentViewModel.sendPostEvent();
                        commentViewModel.increaseCommentCount();
                    }
                }
            });
        }
    }

    private void prependComment(PostCommentInfo data) {
        // Inserts at the top and hides the empty view, because the adapter then holds at least one
        // item.
        if (data != null) {
            List<PostCommentInfo> list = new ArrayList<>();
            list.add(data);
            adapter.insertAll(0, list);
            showEmptyState(adapter.getItemCount() <= 0);
        }
    }

    /**
     * Unlike showWriteCommentDialog, this has no null or resumed check on getActivity().
     */
    private synchronized void showReplyDialog(PostCommentInfo comment) {
        if (commentDialog != null && commentDialog.isAdded()) {
            commentDialog.dismiss();
        }

        // Same flow as a new comment, except that the comment being replied to is passed instead
        // of null.
        commentDialog = CommentPublishFragment.newInstance(postId, posterUserId, comment);
        observeDialog(commentDialog);
        commentDialog.show(getActivity().getSupportFragmentManager());
    }

    public static void showCommentList(View anchor, long postId, long posterUserId, long commentNum) {
        // Same as showCommentListWithListener with no dismiss listener.
        showCommentListWithListener(anchor, null, postId, posterUserId, commentNum);
    }

    public static void showCommentListWithListener(View anchor, Refreshable refreshListener, long postId, long posterUserId, long commentNum) {
        Activity activity = ViewUtils.findActivity(anchor);
        if (activity != null) {
            // Hosts that are not an AppCompatActivity, or anchors with no activity, show nothing.
            if (activity instanceof AppCompatActivity) {
                showCommentListInActivity((AppCompatActivity) activity, refreshListener, postId, posterUserId, commentNum);
            }
        }
    }

    private static void showCommentListInActivity(AppCompatActivity activity, Refreshable refreshListener, long postId, long posterUserId, long commentNum) {
        // The dialog is shown only while the activity is resumed.
        if (!activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }

        // Example: if h.a returns 2000, then 2000 × 0.7 + 1 = 1401, which is stored as the height
        // argument.
        int dialogHeight = (int) (h.a(activity) * 0.7 + 1);
        CommentListDialog commentListDialog = newInstance(postId, posterUserId, commentNum, dialogHeight);
        commentListDialog.setDismissListener(refreshListener);
        commentListDialog.show(activity.getSupportFragmentManager(), CommentListDialog.class.getSimpleName());
    }

    public void setDismissListener(Refreshable refreshListener) {
        // A null listener is wrapped as well; get() then returns null, and onDismiss skips the
        // refresh.
        dismissListener = new WeakReference<>(refreshListener);
    }
}
