/*
 * Builds the post popup with report, collect, block and cancel entries and runs the chosen action.
 * The three public booleans decide which entries appear; PostCellHandler sets blockable and reads
 * all three. Report loads the configured reasons from the app config, shows a single-choice dialog
 * and sends the choice through ReportSubscriber, which toasts the result. Collect calls the
 * favorite action. Block records the post id in BlockManager and sends a local broadcast carrying
 * that id.
 */
package com.welretra.radella.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import core.infra.app.AppComponent;
import app.network.api.ApiClient;
import app.network.api.ApiSchedulers;
import app.locale.ToastUtil;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.ReportParam;
import com.sytavik.welretra.protocol.model.ReportType;
import com.welretra.radella.R;
import com.welretra.radella.cache.BlockManager;
import com.welretra.radella.common.FavoriteActions;
import com.welretra.radella.common.LoginGuard;
import com.welretra.radella.util.ViewUtils;
import com.welretra.radella.widget.BasePopupWindow;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PostMenuFactory<T> implements PostCellHandler.MenuFactory<T> {
    /**
     * Holds the reason index chosen in one report dialog and submits it. The dialog writes
     * selectedIndex each time the user picks a row.
     */
    public static class ReportSubscriber implements Observer<MResponse<ApiSchedulers>> {
        /**
         * Starts at 0, so submitting without touching the list reports the first reason.
         */
        public int selectedIndex = 0;
        private View anchorView;
        private Post post;
        private List<ReportType> reasons;

        public ReportSubscriber(View anchorView, Post post, List<ReportType> reasons) {
            this.anchorView = anchorView;
            this.post = post;
            this.reasons = reasons;
        }

        public void submitReport() {
            // An index past the end of the list yields a null reason, which is still sent in the
            // ReportParam.
            ReportType reason = selectedIndex < reasons.size() ? reasons.get(selectedIndex) : null;
            // The request runs on the IO scheduler and results arrive on the main thread, where
            // the toasts are shown.
            ApiClient.getService()
                    .reportPost(new ReportParam(post.postId, reason))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this);
        }

        @Override
        public void onError(Throwable e) {
            // Any failure shows the same generic failure toast.
            ToastUtil.showToastRes(ViewUtils.getActivity(anchorView), R.string.cell_report_failed);
        }

        @Override
        public void onNext(MResponse<ApiSchedulers> response) {
            // Any delivered response counts as success; its content is not checked.
            ToastUtil.showToastRes(ViewUtils.getActivity(anchorView), R.string.cell_report_success);
        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onSubscribe(Disposable d) {

        }
    }
    /**
     * When true, blockPost shows a success toast before blocking.
     */
    private boolean showToast = false;
    public boolean collectable;
    public boolean blockable;
    public boolean reportable;
    /**
     * The argument sets blockable, and collect and report are always on with this constructor.
     * Example: new PostMenuFactory(false), as PostCellHandler uses by default, hides the block
     * entry.
     */
    public PostMenuFactory(boolean convertMode) {
        this(true, convertMode, true);
    }
    
    public PostMenuFactory(boolean collectable, boolean blockable, boolean reportable) {
        this.collectable = collectable;
        this.blockable = blockable;
        this.reportable = reportable;
    }

    void collectPost(View v, Post post) {
        FavoriteActions.favorite(v.getContext(), post.postId, post.posterUserId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(__ -> {
                        ToastUtil.showToastRes(ViewUtils.getActivity(v), R.string.cell_collect_success);
                    }, e -> {
                        ToastUtil.showToast(ViewUtils.getActivity(v), e.getMessage());
                    });
    }

    void blockPost(View v, Post post) {
        if (showToast) {
            ToastUtil.showToastRes(ViewUtils.getActivity(v), R.string.post_success);
        }
        // Records the block locally, then broadcasts the id within the app only.
        BlockManager.getInstance().blockPost(post.postId);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(new Intent(PostCell.BLOCK_POST_ACTION)
                .putExtra(PostCell.BLOCK_POST_ID_KEY, post.postId));
    }

    public void setShowToast(boolean showToast){
        this.showToast = showToast;
    }

    @Override
    public BasePopupWindow createMenu(View v, T item, Post post) {
        Activity activity = ViewUtils.getActivity(v);
        // Disabled entries are set GONE and get no listener; cancel is always shown and clickable.
        BasePopupWindow menu = new BasePopupWindow(activity) {
            @Override
            protected View createContentView() {
                View content = LayoutInflater.from(activity).inflate(R.layout.cell_alert_wih_block, null);
                View.OnClickListener listener = createClickListener(v, post);
                if (reportable) {
                    content.findViewById(R.id.report).setOnClickListener(listener);
                } else {
                    content.findViewById(R.id.report).setVisibility(View.GONE);
                }
                if (collectable) {
                    content.findViewById(R.id.collect).setOnClickListener(listener);
                } else {
                    content.findViewById(R.id.collect).setVisibility(View.GONE);
                }
                content.findViewById(R.id.cancel).setOnClickListener(listener);
                if (blockable) {
                    content.findViewById(R.id.block).setOnClickListener(listener);
                } else {
                    content.findViewById(R.id.block).setVisibility(View.GONE);
                }
                return content;
            }

            View.OnClickListener createClickListener(View v, Post post) {
                return view -> {
                    // Every tap dismisses the popup first. Cancel then stops, and the other
                    // actions require login.
                    dismiss();
                    final int id = view.getId();
                    if (R.id.cancel == id) return;
                    if (!LoginGuard.runIfLoggedIn(v, null)) return;
                    if (id == R.id.report) {
                        reportPost(v, item, post);
                    } else if (id == R.id.collect) {
                        collectPost(v, post);
                    } else if (id == R.id.block) {
                        blockPost(v, post);
                    }
                };
            }
        };

        // Shown at once and returned so the caller can keep or dismiss it.
        menu.show();
        return menu;
    }

    void reportPost(final View v, T item, Post post) {
        AppComponent application = (AppComponent) v.getContext().getApplicationContext();
        // The reasons are fetched from the common config each time report is tapped; nothing is
        // cached here.
        application.configRepository()
                .getCommonConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appConfigMResponse -> {
                    List<ReportType> reasons;
                    // A null or empty reason list shows a toast instead of the dialog.
                    if (null != (reasons = appConfigMResponse.getData().reportreasoncfg) && !reasons.isEmpty()) {
                        // When already logged in, the dialog opens at once. The same dialog is
                        // also handed to LoginGuard as its action.
                        if (LoginGuard.runIfLoggedIn(v, () -> showReportDialog(v, item, post, reasons))) {
                            showReportDialog(v, item, post, reasons);
                        }
                    } else {
                        ToastUtil.showToast(ViewUtils.getActivity(v), "no reasons configured ~");
                    }
                }, e -> {
                    ToastUtil.showToastRes(ViewUtils.getActivity(v), R.string.cell_report_failed);
                });
    }

    private void showReportDialog(View v, T item, Post post, List<ReportType> reasons) {
        final ReportSubscriber subscriber = new ReportSubscriber(v, post, reasons);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(v.getContext());
        dialogBuilder.setTitle(R.string.cell_report_title);
        // Reason names become the dialog rows in list order, so a row index matches the index into
        // reasons used by submitReport.
        String[] reasonArray = new String[reasons.size()];
        for (int i1 = 0; i1 < reasons.size(); i1++) {
            reasonArray[i1] = reasons.get(i1).name;
        }
        // Preselects selectedIndex and updates it on each tap; the positive button submits the
        // current choice.
        dialogBuilder.setSingleChoiceItems(reasonArray, subscriber.selectedIndex, (dialog, which) -> subscriber.selectedIndex = which);
        dialogBuilder.setPositiveButton(R.string.cell_report_submit, (dialog, which) -> subscriber.submitReport());
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        Dialog dialog = dialogBuilder.create();
        // Tapping outside the dialog or pressing back cancels it without sending a report.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }
}
