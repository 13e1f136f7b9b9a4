/*
 * Shows the online members of a live room in a pull-to-refresh list. It fetches them from the API
 * service and reports the member count to an optional listener. A load starts on pull-to-refresh,
 * when the page becomes visible with an empty list or a pending refresh, or when
 * requestRefresh(true) is called while the page is visible. A request made while hidden is kept in
 * refreshPending until the page is next shown. initView must run before any load, because
 * loadMembers uses refreshWrapper and adapter, which are assigned there.
 */
package com.welretra.radella.im.livebroadcast;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.LiveMember;
import com.sytavik.welretra.protocol.model.LiveRoomPageParam;
import com.welretra.radella.im.R;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.table.RecyclerViewWrapper;
import com.welretra.uikit.table.TableComponents;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class LiveMembersFragment extends BaseEventFragment {
    private RecyclerViewWrapper refreshWrapper;
    private TableComponents.GroupedAdapter adapter;
    private UrlImageView.GlideConfig imageLoader;
    /**
     * This is the only section in the adapter; its items list is the data the adapter shows and
     * the list that loadMembers replaces.
     */
    private TableComponents.ListCell<LiveMember, UILiveMemberCell> memberSection = new TableComponents.ListCell<>(R.layout.cell_live_member);
    /**
     * LiveRoomPagerController assigns itself here so that each loaded count updates the online tab
     * title.
     */
    public OnMemberCountListener listener;
    private boolean isVisibleToUser;
    /**
     * Records a refresh request that arrived while the page was hidden; it is cleared once a load
     * starts.
     */
    private boolean refreshPending;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public interface OnMemberCountListener {
        void onMemberCountChanged(int count);
    }

    public LiveMembersFragment() {
        TableComponents.Cell section = memberSection;
        section.binder = (TableComponents.CellBinder<LiveMember, UILiveMemberCell>) (m, cell) -> {
            cell.setGlideRes(imageLoader);
            cell.setLiveMember(m);
        };
        // The click handler casts the host activity to VoiceLiveActivity, so this fragment
        // requires that host; any other activity makes the cast throw.
        section.clickListener = (TableComponents.OnCellClickListener<UILiveMemberCell>) cell -> {
            long uid = cell.getLiveMember().uid;
            LiveRoomMenuHelper.onUserAvatarClicked((VoiceLiveActivity) getActivity(), uid);
        };
    }

    @SuppressLint("AutoDispose")
    private void loadMembers() {
        // conversationId comes from the arguments written by newInstance; without it the request
        // is made for id 0.
        long conversationId = getArguments().getLong("conversationId", 0);
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the callbacks can touch views. The subscription is added to disposables so that
        // onDestroyView can cancel it.
        disposables.add(((core.infra.app.AppComponent) requireContext().getApplicationContext()).apiService()
                .fetchLiveRoomMembers(new LiveRoomPageParam(conversationId))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((Consumer<MResponse<LiveMember.MemList>>) rsp -> {
                            refreshWrapper.setRefreshing(false);
                            // The list is replaced rather than appended to, so repeated refreshes
                            // do not duplicate members.
                            memberSection.items.clear();
                            memberSection.items.addAll(rsp.getData().memlist);
                            adapter.notifyDataSetChanged();
                            if (listener != null) {
                                // The count reported is the size after replacement; for example, a
                                // response with 12 members gives onMemberCountChanged(12).
                                listener.onMemberCountChanged(memberSection.items.size());
                            }
                        },
                        (Consumer<Throwable>) err -> {
                            // On failure the spinner is stopped and the old list is kept.
                            refreshWrapper.setRefreshing(false);
                            showToast(err.getMessage());
                        }));
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        imageLoader = UrlImageView.GlideConfig.forFragment(this);
        refreshWrapper = view.findViewById(R.id.recyclerWrapper);
        refreshWrapper.setOnRefreshListener(() -> loadMembers());
        adapter = new TableComponents.GroupedAdapter();
        adapter.addCells(new TableComponents.Cell[]{memberSection});
        RecyclerView recyclerView = refreshWrapper.getRecyclerView();
        recyclerView.setAdapter(this.adapter);
        // Orientation 1 is DividerItemDecoration.VERTICAL, so a divider is drawn between rows.
        DividerItemDecoration decoration = new DividerItemDecoration(requireContext(), 1);
        decoration.setDrawable(getResources().getDrawable(R.drawable.divider_line));
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_members, container, false);
    }

    @Override
    public void onDestroyView() {
        // clear() cancels any request in flight, so a late response cannot touch released views.
        // Unlike dispose(), it leaves the container usable if the view is created again.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    public long getFirstMemberUid() {
        ArrayList<LiveMember> items = memberSection.items;
        // Returns 0 when no members have been loaded.
        return items.size() > 0 ? items.get(0).uid: 0;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        isVisibleToUser = visible;
        if (!visible) {
            return;
        }
        // A load is already running, so a second request is not started.
        if (refreshWrapper.isRefreshing()) {
            return;
        }
        // Loads when a refresh was requested while the page was hidden, or when nothing has been
        // loaded yet.
        if (refreshPending || memberSection.items.isEmpty()) {
            refreshWrapper.setRefreshing(true);
            loadMembers();
            refreshPending = false;
        }
    }

    /**
     * If the page is hidden, the flag stays set and onVisibilityChanged(true) performs the load.
     * Passing false cancels a pending request.
     */
    public void requestRefresh(boolean needRefresh) {
        refreshPending = needRefresh;
        if (needRefresh && isVisibleToUser) {
            refreshWrapper.setRefreshing(true);
            loadMembers();
            refreshPending = false;
        }
    }

    public static LiveMembersFragment newInstance(long conversationId, long anchorId) {
        LiveMembersFragment fragment = new LiveMembersFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("conversationId", conversationId);
        bundle.putLong("anchoruserId", anchorId);
        fragment.setArguments(bundle);
        return fragment;
    }
}
