/*
 * Shows the ranked list of contributors for one live room in a pull-to-refresh list, with a
 * segment control that picks which ranking to load. The constructor builds three table sections
 * whose binders run later: a header with the top contributor, a header with only totals and date,
 * and one row per other contributor. initView puts these sections into a GroupedAdapter and binds
 * the pinned cell for the current user. The first load starts when the fragment becomes visible
 * and has no result yet. Pull-to-refresh and segment changes also load, and each load disposes of
 * the request before it. A successful response updates `myContributor` and the sections together.
 */
package com.welretra.radella.im.livebroadcast;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.network.api.ApiClient;
import app.network.api.PayApi;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.protocol.model.LiveTopList.LiveContributor;
import com.sytavik.welretra.protocol.model.LiveTopList.LiveRequest;
import com.sytavik.welretra.protocol.model.LiveTopList.LiveResult;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.ImResources.Drawables;
import com.welretra.radella.im.ImResources.IdResources;
import com.welretra.radella.im.ImResources.LayoutResources;
import com.welretra.uikit.SegmentControl;
import com.welretra.uikit.UrlImageView.GlideConfig;
import com.welretra.uikit.table.RecyclerViewWrapper;
import com.welretra.uikit.table.TableComponents.GroupedAdapter;
import com.welretra.uikit.table.TableComponents.ListCell;
import com.welretra.uikit.table.TableComponents.Cell;
import com.welretra.uikit.table.TableComponents.SingleCell;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ContributorListFragment extends BaseEventFragment
        implements SegmentControl.OnSegmentSelectedListener {

    /**
     * Holds the last successful response. It stays null until the first load succeeds, and
     * onVisibilityChanged treats null as the signal to start that load.
     */
    private LiveResult liveResult;
    private RecyclerViewWrapper recyclerWrapper;
    private SegmentControl segmentControl;
    private UILiveContributorCell myselfCell;

    /**
     * Created with the current user's uid. Each successful load copies that user's standing into
     * this same object with copyContributorTo, and myselfCell displays it.
     */
    private LiveContributor myContributor;

    /**
     * rankSection and dateSection both bind the whole LiveResult. refreshSections gives a value to
     * exactly one of them at a time.
     */
    private SingleCell<LiveResult, UILiveContributorCell> rankSection;
    private SingleCell<LiveResult, UILiveContributorCell> dateSection;
    private ListCell<LiveContributor, UILiveContributorCell> contributorSection;

    private GroupedAdapter adapter;
    private GlideConfig imageLoader;
    /**
     * Holds the request in flight. It is disposed before a new load starts and in onDestroyView,
     * so an older response cannot overwrite a newer one or touch views that are gone.
     */
    private Disposable loadDisposable;


    /**
     * The binders read the imageLoader field when they run, not when they are created. It is still
     * null here, but cells are bound only after initView assigns it.
     */
    public ContributorListFragment() {
        myContributor = new LiveContributor();
        myContributor.uid = ImHelper.getRepository().getUserId();

        // Header for a non-empty ranking: shows the top contributor plus the room totals, and its
        // tip icon opens the rules dialog.
        rankSection = new SingleCell(LayoutResources.cell_live_contributor_1);
        rankSection.binder = (result, cell) -> {
            cell.setGlideRes(imageLoader);
            cell.setLiveContributor(result.getTopContributor());
            cell.bind(result.totalCoins, result.lastFreshTimeMills);
            cell.setOnClickTipImgView(view -> showRuleDialog(view));
            cell.refreshAvatar();
        };
        // The cast throws ClassCastException unless the value from getActivity() is a VoiceLiveActivity.
        rankSection.clickListener = cell -> {
            long uid = cell.getLiveContributor().uid;
            LiveRoomMenuHelper.showUserCardDialog((VoiceLiveActivity) getActivity(), uid);
        };

        // Header for an empty ranking: shows only total coins and refresh time, with the same
        // rules tip, and binds no contributor.
        dateSection = new SingleCell(LayoutResources.cell_live_contributor_date);
        dateSection.binder = (result, cell) -> {
            cell.bind(result.totalCoins, result.lastFreshTimeMills);
            cell.setOnClickTipImgView(view -> showRuleDialog(view));
        };

        // One row per contributor other than the top one. The rows come from getOtherContributor
        // in refreshSections.
        contributorSection = new ListCell(LayoutResources.cell_live_contributor);
        contributorSection.binder = (contributor, cell) -> {
            cell.setGlideRes(imageLoader);
            cell.setLiveContributor(contributor);
        };
        // Opens the same user card as the rank header, using the contributor that this row was
        // last bound to.
        contributorSection.clickListener = cell -> {
            long uid = cell.getLiveContributor().uid;
            LiveRoomMenuHelper.showUserCardDialog((VoiceLiveActivity) getActivity(), uid);
        };
    }//ContributorListFragment()


    /**
     * Stores both ids as arguments so they survive fragment recreation. loadContributors reads
     * "conversationId" as the live id of the request.
     */
    public static ContributorListFragment newInstance(long conversationId, long anchorUserId) {
        ContributorListFragment f = new ContributorListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("conversationId", conversationId);
        bundle.putLong("anchoruserId", anchorUserId);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Builds a new dialog on each tap. The user can close it with its close view, with back, or by
     * touching outside it.
     */
    private void showRuleDialog(View view) {
        Dialog dialog = new Dialog(requireContext(), ImResources.StyleResources.confirm_dialog_theme);
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View dialogView = inflater.inflate(LayoutResources.live_contributor_rule, null);

        View closeView = dialogView.findViewById(IdResources.closeView);
        closeView.setOnClickListener(v -> {
            dialog.cancel();
        });

        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(Drawables.rule_dialog_bg);
        dialog.show();
    }


    /**
     * Requires liveResult and adapter to be set. Example: if isListEmpty() is true, dateSection
     * gets the result and rankSection gets null; otherwise the reverse. The rows are replaced
     * wholesale and the adapter is told to redraw everything.
     */
    private void refreshSections() {
        dateSection.value = liveResult.isListEmpty() ? liveResult : null;
        rankSection.value = liveResult.isListEmpty() ? null : liveResult;

        contributorSection.items.clear();
        contributorSection.items.addAll(liveResult.getOtherContributor());
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("AutoDispose")
    private void loadContributors() {
        // The live id falls back to 0 if the argument is missing. The ranking type is the selected
        // segment index, so segment 0 requests type 0 and segment 1 requests type 1.
        LiveRequest req = new LiveRequest();
        req.liveId = getArguments().getLong("conversationId", 0);
        req.topListType = 0 + segmentControl.getSelectedIndex();
        // If the user switches segments quickly, only the request for the latest selection can
        // deliver a result.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // The network call runs on the io scheduler. Results are handled on the main thread
        // because both callbacks touch views.
        loadDisposable = ((PayApi) ApiClient.getPayClient().getApi())
                .getLiveTopList(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(resp -> {
                    recyclerWrapper.setRefreshing(false);
                    liveResult = resp.getData();
                    // Updates myContributor before the sections refresh, then rebinds the pinned
                    // cell so it shows the new rank and coins.
                    liveResult.copyContributorTo(myContributor);
                    refreshSections();
                    myselfCell.setLiveContributor(myContributor);
                }, err -> {
                    // On failure liveResult keeps its previous value. If it is still null, the
                    // next visibility change tries again.
                    recyclerWrapper.setRefreshing(false);
                    showToast(err.getMessage());
                });
    }//loadContributors()

    @Override
    public void onDestroyView() {
        // Disposing here stops a late response from calling into views of the destroyed layout.
        // Setting the field to null lets a recreated view start fresh.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        super.onDestroyView();
    }


    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutResources.fragment_live_contributors, container, false);
    }


    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Both checks keep repeated visibility changes from stacking requests. Once data has
        // loaded, becoming visible again does not reload.
        if (liveResult == null && !recyclerWrapper.isRefreshing()) {
            recyclerWrapper.setRefreshing(true);
            loadContributors();
        }
    }

    @Override
    protected void initView(View v, @Nullable Bundle savedInstanceState) {
        super.initView(v, savedInstanceState);
        // The image config is tied to this fragment. The section binders and myselfCell use it for
        // avatars.
        imageLoader = GlideConfig.forFragment(this);
        segmentControl = v.findViewById(IdResources.segment);
        segmentControl.listener = this;

        myselfCell = v.findViewById(IdResources.myself_cell);
        myselfCell.setGlideRes(imageLoader);
        // Binds the placeholder entry straight away. It carries only the uid until the first
        // response fills in the rest.
        myselfCell.setLiveContributor(myContributor);

        recyclerWrapper = v.findViewById(IdResources.recyclerWrapper);
        recyclerWrapper.setOnRefreshListener(() -> loadContributors());

        adapter = new GroupedAdapter();
        // Array order sets display order: date header, rank header, then contributor rows.
        adapter.addCells(new Cell[]{dateSection, rankSection, contributorSection});

        RecyclerView recyclerView = recyclerWrapper.getRecyclerView();
        recyclerView.setAdapter(adapter);
        DividerItemDecoration itemDecor = new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
        itemDecor.setDrawable(getResources().getDrawable(Drawables.divider_line));
        recyclerView.addItemDecoration(itemDecor);
    }//initView()

    @Override
    public void onSegmentSelected(SegmentControl control, int index) {
        // Shows the spinner and reloads for the newly selected ranking. loadContributors cancels
        // any request still running for the old one.
        recyclerWrapper.setRefreshing(true);
        loadContributors();
    }//onSegmentSelected()


}//class ContributorListFragment
