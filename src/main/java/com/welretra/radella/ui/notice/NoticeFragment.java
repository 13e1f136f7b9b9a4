/*
 * Base for one tab of notices that is filled page by page from the API's fetchNotice call. On
 * first use it reads the newest notice id stored for this user and notice type. Notices at or
 * below that id are drawn as read. Each fresh load can raise the stored id, but the read mark only
 * moves on markRead. Loads run one at a time; the response returns through the Observer callbacks
 * on the main thread. Subclasses supply the type, layout, tab title and tip text, and can add
 * extra binding or claim clicks.
 */
package com.welretra.radella.ui.notice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import core.infra.app.AppComponent;
import app.locale.ToastUtil;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.NoticeItem;
import com.sytavik.welretra.protocol.model.NoticeParam;
import com.sytavik.welretra.protocol.model.NoticeResult;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.ui.post.postdetail.PostDetailActivity;
import com.welretra.radella.ui.user.UserMainActivity;
import com.welretra.radella.ui.widget.IconTipView;
import com.welretra.radella.util.DateUtils;
import com.welretra.uikit.UrlImageView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class NoticeFragment extends BaseEventFragment
        implements UINoticeCell.CellDelegate<NoticeItem>,
        NoticeAdapter.ItemBinder<NoticeItem>,
        Observer<MResponse<NoticeResult>> {
    protected FrameLayout emptyContainer;
    protected IconTipView emptyView;
    protected MNRecyclerView recyclerView;
    protected NoticeAdapter<NoticeItem> adapter;
    protected NoticeParam param = new NoticeParam(getType());
    /**
     * Notices with an id at or below lastReadId count as read; maxId is the highest id seen so
     * far, also the value stored in preferences.
     */
    protected abstract int getNoticeTipRes(boolean isPostNotice);    private long lastReadId = 0;
    private long maxId = 0;
    protected boolean loading = false;
    protected boolean loadingMore = false;
    /**
     * An absolute time in milliseconds before which the next load waits; it applies to one load
     * only and is then cleared.
     */
    public long nextRequestTime = 0L;
    private long getStoredMaxId() {
        SharedPreferences prefs = getPrefs();
        return prefs.getLong(getPrefKey(), 0);
    }
    private SharedPreferences getPrefs() {
        Context context = getContext();
        UserSessionManager userSession = UserSessionManager.getInstance(context);
        // Each user has a separate preferences file, and getPrefKey gives one key per notice type
        // inside it.
        String prefsName = "MaxNoticeID-" + userSession.getCurrentUserId();
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
    private String getPrefKey() {
        return "Type-" + getType();
    }
    private void loadStoredIds() {
        // Both start at the stored value, so everything up to the previous newest notice counts as
        // read.
        lastReadId = maxId = getStoredMaxId();
    }    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are built once and reused on later calls; the list is added after the empty
        // tip, so it sits on top of it in the FrameLayout.
        if (emptyContainer == null) {
            emptyContainer = new FrameLayout(container.getContext(), null);            //  Empty tip.
            emptyView = (IconTipView) inflater.inflate(R.layout.view_notice_empty, emptyContainer, false);
            emptyContainer.addView(emptyView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);            //  List.
            recyclerView = new MNRecyclerView(container.getContext(), null);
            emptyContainer.addView(recyclerView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        return emptyContainer;
    }
    @Override
    protected void onLazyLoad() {
        if (adapter == null) {
            loadStoredIds();
            adapter = new NoticeAdapter<>();
            adapter.inflater = getLayoutInflater();
            adapter.imageRes = UrlImageView.GlideConfig.forFragment(this);
            adapter.layoutRes = getLayoutRes();
            adapter.delegate = this;
            adapter.binder = this;
            recyclerView.setAdapter(adapter);
            // A pull to refresh restarts from the first page, and the footer asks for the next
            // page.
            recyclerView.setRefreshHandler(() -> loadNotices(param, false));
            recyclerView.setFooterLoadCallback(() -> loadNotices(param, true));
        }
    }
    public abstract int getLayoutRes();
    protected abstract int getType();
    public abstract int getTabTitle();
    public void markRead() {
        // Moving the mark up to maxId makes every loaded notice read, and a full rebind redraws
        // the portrait borders.
        lastReadId = maxId;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
    protected void finishLoading() {
        loading = false;
        // A footer load does not start the refresh spinner, so it is not stopped here either.
        if (!loadingMore)
            recyclerView.setRefreshing(false);
        emptyView.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
    }    @Override
    public void onVisibilityChanged(boolean visible) {
        // The base reports the first visibility before its lazy load: the list is set up first.
        if (adapter == null) onLazyLoad();
        // The first time the tab is shown with an empty list and no request running, it loads and
        // shows the spinner itself, since no pull started it.
        if (!loading && adapter.items.isEmpty()) {
            recyclerView.setRefreshing(true);
            loadNotices(param, false);
        }
    }
    @Override
    public void onError(Throwable e) {
        // This undoes the page step that loadNotices made, so the next footer load asks for the
        // same page again.
        if (loadingMore)
            param.offsetPageIndex(-1);
        finishLoading();
        if (e != null)
            ToastUtil.showToast(getActivity(), e.getMessage());
    }
    protected boolean isRead(long noticeId) {
        return noticeId <= lastReadId;
    }
    protected void saveMaxId(long newId) {
        // The stored id only grows: with 50 stored, a fresh load starting at 40 leaves both maxId
        // and preferences at 50.
        if (newId > maxId) {
            maxId = newId;
            SharedPreferences.Editor prefs = getPrefs().edit();
            String key = getPrefKey();
            prefs.putLong(key, newId);
            prefs.apply();
        }
    }
    public void onBindExtra(UINoticeCell cell, NoticeItem item) { }
    public boolean shouldInterceptClick(UINoticeCell cell, NoticeItem item) {
        return false;
    }    @Override
    public void onCellViewClick(UINoticeCell cell, View view, NoticeItem item) {
        // A tap on the portrait image opens the profile with a shared-element transition; a tap on
        // the nickname opens it plainly.
        if (view instanceof ImageView) {
            UserMainActivity.launchWithTransition(cell, view, item.userid);
        } else {
            UserMainActivity.launch(item.userid);
        }
    }
    @Override    public void onCellClick(UINoticeCell cell, NoticeItem item) {
        if (shouldInterceptClick(cell, item))
            return;
        // A plain cell tap opens the same post detail as a thumbnail tap, with no view passed.
        onCellImageClick(cell, null, item);
    }
    @Override
    public void onCellImageClick(UINoticeCell cell, View view, NoticeItem item) {
        PostDetailActivity.start(cell.getContext(), item.postid, item.posteruserid);
    }
    @Override
    public void bindItem(UINoticeCell cell, NoticeItem item) {
        //  Portrait and nickname.
        cell.bindPortrait(item.userid, item.headicon, isRead(item.noticeID));
        // The tip text depends on whether the notice comes from a post, as the subclass decides in
        // getNoticeTipRes.
        cell.bindNickname(item.userid, item.nickname);        cell.setNoticeTip(getNoticeTipRes(item.isFromPost()));        //  Date.
        String date = DateUtils.formatRelativeTimeLocalized(cell.getContext(), item.createtime);
        cell.setDate(date);        //  Thumbnail.
        cell.setPostImage(item.thumbimageurl);        //  Content.
        cell.setContent(item.content);        //  Subclass-specific binding.
        onBindExtra(cell, item);
    }
    protected void loadNotices(NoticeParam param, boolean more) {
        // A second request while one runs is dropped, not queued, so the page index only moves for
        // the accepted request.
        if (loading) {
            return;
        }
        loading = true;
        loadingMore = more;
        if (more) {
            param.offsetPageIndex(1);
        } else {
            param.reset();
        }
        Runnable run = () -> ((AppComponent) getContext().getApplicationContext()).apiService().fetchNotice(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);        long delay = 0;
        // With nextRequestTime set 1500 ms ahead, the request waits 1500 ms; a time already past
        // gives a negative delay and runs at once.
        if (nextRequestTime > 0)
            delay = nextRequestTime - System.currentTimeMillis();
        nextRequestTime = 0;
        // Before the views exist there is nothing to post to, so the request runs immediately.
        if (delay > 0 && emptyContainer != null) {
            emptyContainer.postDelayed(run, delay);
        } else {
            run.run();
        }
    }

    @Override
    public void onNext(MResponse<NoticeResult> response) {
        NoticeResult result = response.getData();
        // An empty or null result leaves the list untouched, so a refresh that returns nothing
        // keeps the old rows.
        if (result != null && !result.isEmpty()) {            if (!loadingMore) {
                adapter.items.clear();
                // Only the first notice of a fresh load is offered as the new maximum; lastReadId
                // is not changed, so new notices stay unread until markRead.
                saveMaxId(result.list.get(0).noticeID);
            }            int lastCount = adapter.items.size();
            adapter.items.addAll(result.list);
            if (loadingMore) {
                // Appending 10 notices to 20 rows notifies positions 20 to 29 as inserted.
                adapter.notifyItemRangeInserted(lastCount, result.list.size());
            } else {
                adapter.notifyDataSetChanged();
            }
        }        boolean isLast = adapter.items.isEmpty() || result == null || result.noMorePage;
        FooterCreator.FooterState footer = (isLast ?
                FooterCreator.FooterState.STATE_NO_FOOTER :
                FooterCreator.FooterState.STATE_LOAD_MORE);
        recyclerView.setState(footer);
        finishLoading();
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onComplete() {

    }
}
