/*
 * Hosts the paged list of music previews inside a LoginGuardActivity. It connects a
 * MultiTypeAdapter carrying a MusicAdapter to MusicListViewModel for paging and favorites, and to
 * MusicDownloadVM for downloads. initView creates the view models, builds the list and then
 * subscribes the observers. The first page is requested from onLazyLoad and later pages from the
 * footer callback. Selection is cleared and playback paused on refresh or when the fragment
 * becomes visible, and the player is released with the view. A successful download releases the
 * player and finishes the host activity with the downloaded item as its result.
 */
package com.welretra.radella.ui.music;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.locale.ToastUtil;

import com.sytavik.accountkit.util.ResourceUtils;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.sytavik.welretra.protocol.model.PageData;
import com.welretra.radella.R;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.recyclerview.MultiTypeAdapter;

public class MusicOriginalFragment extends BaseEventFragment {

    private MultiTypeAdapter listAdapter;
    private MNRecyclerView recyclerView;
    private MusicListViewModel viewModel;
    private MusicAdapter musicAdapter;
    /**
     * True until the first onResume.
     */
    private boolean firstLoad = true;
    private View emptyView;
    private MusicDownloadVM downloadViewModel;

    /**
     * The value of getActivity() is cast to LoginGuardActivity, so any other host type throws
     * ClassCastException here.
     */
    private LoginGuardActivity getHostActivity() {
        return (LoginGuardActivity) getActivity();
    }

    private void initRecyclerView() {
        listAdapter = new MultiTypeAdapter();
        musicAdapter = new MusicAdapter();
        // The player must exist before any row is bound, or startPlayback returns without playing.
        musicAdapter.initPlayer();
        musicAdapter.setListener(new MusicAdapter.MusicActionListener() {
            @Override
            public void onDetailClick(MusicInfo data) {
                MusicDetailActivity.openDetail(data.musicid);
            }

            @Override
            public void onFavoriteClick(MusicInfo data) {
                getHostActivity().showProgress();
                viewModel.favoriteMusic(data);
            }

            @Override
            public void onDownloadClick(MusicInfo data) {
                downloadViewModel.download(data);
            }

            @Override
            public void onPlayClick(MusicInfo data) {
                // Rebinding every row is what starts the newly selected row's playback and resets
                // the other rows' icons, because MusicAdapter.bind derives play state from the
                // shared selection.
                listAdapter.notifyDataSetChanged();
                RecyclerView.LayoutManager layoutManager = recyclerView.getInternalRecyclerView().getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    final int position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    // The position is compared with the last valid index, size minus one; a larger
                    // position ends the handler without scrolling.
                    if (position > listAdapter.getItems().size() - 1) {
                        return;
                    }
                    // Scroll the row into view when it is the one that was tapped
                    MusicInfo item = (MusicInfo) listAdapter.getItem(position);
                    // Scrolls only when the first visible row is the tapped item; the scroll is
                    // posted with a 100 ms delay rather than run inside this callback.
                    if (item.musicid == data.musicid) {
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.getInternalRecyclerView().smoothScrollToPosition(position);
                            }
                        }, 100);
                    }
                }

            }
        });
        listAdapter.register(musicAdapter);
        recyclerView.setAdapter(listAdapter);
        // Clears selection and pauses playback first, then resets paging; the result arrives while
        // the list is refreshing, so it replaces the items.
        recyclerView.setRefreshHandler(() -> {
            refreshData();
            viewModel.refresh();
        });
        // The result arrives while the list is not refreshing, so it is appended.
        recyclerView.setFooterLoadCallback(() -> {
            viewModel.loadNextPage();
        });
    }

    protected static MusicOriginalFragment newInstance() {

        return new MusicOriginalFragment();
    }

    private void observeActionResult() {
        // Observed with the fragment as owner, while the list uses the view lifecycle owner.
        viewModel.getDetailData().observe(this, new Observer<Resource<MusicInfo>>() {
            @Override
            public void onChanged(@Nullable Resource<MusicInfo> musicInfoResource) {
                // Hidden on every emission, including null, to end the spinner started in
                // onFavoriteClick.
                getHostActivity().hideProgress();
                if (musicInfoResource == null) {
                    return;
                }
                if (musicInfoResource.status == Status.LOADING) {
                    return;
                }
                if (musicInfoResource.status == Status.SUCCESS) {
                    if (musicInfoResource.data != null) {
                        // Only a successful result with data rebinds the list; any non-empty
                        // message is shown for every non-loading result.
                        listAdapter.notifyDataSetChanged();
                    }
                }
                if (!TextUtils.isEmpty(musicInfoResource.message)) {
                    Toast.makeText(getContext(), musicInfoResource.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showEmptyState(boolean empty) {
        if (empty) {
            // INVISIBLE keeps the list's layout space, while the empty view uses GONE.
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void observeDownloadStatus() {
        downloadViewModel.getDownloadResult().observe(this, new Observer<Pair<MusicDownloadVM.DownloadStatus, MusicInfo>>() {
            @Override
            public void onChanged(@Nullable Pair<MusicDownloadVM.DownloadStatus, MusicInfo> download) {
                if (download == null) {
                    return;
                }
                MusicDownloadVM.DownloadStatus status = download.first;
                if (status == MusicDownloadVM.DownloadStatus.downloading) {
                    getHostActivity().showProgress();
                } else if (status == MusicDownloadVM.DownloadStatus.success) {
                    getHostActivity().hideProgress();
                    onDownloadSuccess(download.second);
                } else if (status == MusicDownloadVM.DownloadStatus.fail) {
                    getHostActivity().hideProgress();
                }
            }
        });
    }

    private void observeMusicList() {
        viewModel.getListData().observe(getViewLifecycleOwner(), new Observer<Resource<PageData<MusicInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource<PageData<MusicInfo>> resource) {
                // Read before setRefreshing(false) clears it, because it decides between replacing
                // and appending the items.
                boolean isRefresh = recyclerView.isRefreshing();
                if (resource == null) {
                    recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
                    if (isRefresh) {
                        recyclerView.setRefreshing(false);
                    }
                    return;
                }
                if (resource.status == Status.LOADING) {
                    return;
                }
                if (isRefresh) {
                    recyclerView.setRefreshing(false);
                }
                if (resource.status == Status.SUCCESS) {
                    if (isRefresh) {
                        // Example: a refresh returning 10 items replaces the list with those 10; a
                        // following footer load of 10 inserts at position 10, giving 20.
                        listAdapter.setItems(resource.data.list);
                    } else {
                        listAdapter.insertAll(listAdapter.getItemCount(), resource.data.list);
                    }
                    // Any nonzero isend means no further pages, so the load-more footer is
                    // removed.
                    if (resource.data.isend != 0) {
                        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
                    } else {
                        recyclerView.setState(FooterCreator.FooterState.STATE_LOAD_MORE);
                    }
                    // Judged on the whole merged list, so an empty later page does not show the
                    // empty view while earlier items remain.
                    showEmptyState(listAdapter.getItemCount() <= 0);
                } else if (resource.status == Status.ERROR) {
                    recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
                    ToastUtil.showToast(getActivity(), resource.message);
                }
            }
        });
    }

    private void observeData() {
        observeMusicList();
        observeDownloadStatus();
        observeActionResult();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter cannot play again until initRecyclerView calls initPlayer on the next view
        // creation.
        musicAdapter.releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first call only clears firstLoad. listAdapter.notifyDataSetChanged() runs on later calls only.
        if (!firstLoad) {
            // Rebinding re-checks each row against the current selection, which may restart the
            // selected row's playback.
            listAdapter.notifyDataSetChanged();
        }
        firstLoad = false;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        refreshData();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Setting refreshing first makes the observer replace the items with the first page
        // instead of appending.
        recyclerView.setRefreshing(true);
        viewModel.loadInitial();
    }

    public void refreshData() {
        musicAdapter.clearSelection();
        musicAdapter.pausePlayer();
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (!isVisibleToUser) {
            // On hiding, every row is rebound from the adapter's current selection.
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(MusicListViewModel.class);
        downloadViewModel = ViewModelProviders.of(this).get(MusicDownloadVM.class);
        emptyView = view.findViewById(R.id.empty_view);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.refresh();
            }
        });
        recyclerView = view.findViewById(R.id.music_original_recyclerview);
        // Must run before observeData, because the observers use recyclerView and listAdapter.
        initRecyclerView();
        observeData();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = ResourceUtils.resolveLayoutRes(getContext(), R.layout.fragment_music_original);
        return inflater.inflate(layoutId, null);
    }

    private void finishWithResult(MusicInfo musicInfo) {
        Intent extra = new Intent();
        extra.putExtra("music_download", musicInfo);
        // The item is returned under the key music_download with result code 5001, then the host
        // closes.
        getHostActivity().setResult(5001, extra);
        getHostActivity().finish();
    }

    private void onDownloadSuccess(MusicInfo musicInfo) {
        // The player is paused and released before the activity finishes.
        musicAdapter.pausePlayer();
        musicAdapter.releasePlayer();
        finishWithResult(musicInfo);
    }
}
