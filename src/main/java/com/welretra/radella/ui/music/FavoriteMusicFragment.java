/*
 * Shows the user's favorite tracks in a pull-to-refresh list where each track can be played,
 * favorited or unfavorited, opened in detail or downloaded. The list comes from
 * FavoriteMusicViewModel's list LiveData into a MultiTypeAdapter, where a MusicAdapter renders
 * each MusicInfo and reports clicks back through MusicActionListener. Favorite toggles and
 * downloads show the host activity's progress indicator and hide it when the matching LiveData
 * fires. A successful download stops playback and finishes the host activity with the track as its
 * result. Every field is set in initView, which must run before the lifecycle callbacks that use
 * them; the first fetch happens in onLazyLoad.
 */
package com.welretra.radella.ui.music;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.accountkit.util.ResourceUtils;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.welretra.radella.R;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.recyclerview.MultiTypeAdapter;

import java.util.List;

public class FavoriteMusicFragment extends BaseEventFragment {

    private MNRecyclerView recyclerView;

    private View emptyView;

    private MultiTypeAdapter adapter;

    /**
     * Renders the MusicInfo rows and owns the player; the player is released in onDestroyView and
     * again before finishing after a download.
     */
    private MusicAdapter musicLoader;

    private FavoriteMusicViewModel viewModel;

    private MusicDownloadVM downloadViewModel;

    /**
     * Lets onResume skip its refresh the first time, so the initial fetch comes only from
     * onLazyLoad.
     */
    private boolean isFirstResume = true;


    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        return inflater.inflate(ResourceUtils.resolveLayoutRes(
                getContext(), R.layout.fragment_music_favorite), null);
    }

    @Override
    protected void initView(View rootView, @Nullable Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        // Both view models are scoped to this fragment, so they are kept apart from other
        // fragments' instances.
        viewModel = ViewModelProviders.of(this).get(FavoriteMusicViewModel.class);
        downloadViewModel = ViewModelProviders.of(this).get(MusicDownloadVM.class);
        emptyView = rootView.findViewById(R.id.empty_view);
        // A tap on the empty placeholder runs the same refresh handler as pull-to-refresh;
        // recyclerView is assigned below, before any tap can arrive.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.refresh();
            }
        });
        recyclerView = rootView.findViewById(R.id.music_recyclerview);
        // The observers registered next use adapter and recyclerView, so the list must be set up
        // first.
        initRecyclerView();
        observeAll();
    }

    private void initRecyclerView() {
        adapter = new MultiTypeAdapter();
        musicLoader = new MusicAdapter();
        musicLoader.initPlayer();
        musicLoader.setListener(new MusicAdapter.MusicActionListener() {
            @Override
            public void onPlayClick(final MusicInfo musicInfo) {
                // Rebinds every row before checking whether the first visible row is the track
                // that was clicked.
                adapter.notifyDataSetChanged();
                final int position;
                RecyclerView.LayoutManager layoutManager = recyclerView.getInternalRecyclerView().getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    // Scroll back to the first visible item if it is the one being played
                    if (((MusicInfo) adapter.getItem(position)).musicid == musicInfo.musicid) {
                        // The scroll runs 100 ms later from the view's queue, after the rebind
                        // requested above.
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.getInternalRecyclerView().smoothScrollToPosition(position);
                            }
                        }, 100);
                    }
                }
            }

            @Override
            public void onDownloadClick(MusicInfo musicInfo) {
                downloadViewModel.download(musicInfo);
            }

            @Override
            public void onDetailClick(MusicInfo musicInfo) {
                MusicDetailActivity.openDetail(musicInfo.musicid);
            }

            @Override
            public void onFavoriteClick(MusicInfo musicInfo) {
                // Hidden again by the favorite-change observer, which fires with the track on
                // success and with null on error.
                getHostActivity().showProgress();
                viewModel.toggleFavorite(musicInfo);
            }
        });
        adapter.register(musicLoader);
        recyclerView.setAdapter(adapter);
        // Clears the selection and pauses playback before fetching, so no stale track keeps
        // playing over the new list.
        recyclerView.setRefreshHandler(() -> {
            reloadMusic();
            viewModel.refresh();
        });
    }

    private void observeAll() {
        observeFavoriteList();
        observeDownloadStatus();
        observeFavoriteChange();
    }

    private void observeFavoriteChange() {
        viewModel.getFavoriteChangeLiveData().observe(this, new Observer<MusicInfo>() {
            @Override
            public void onChanged(@Nullable MusicInfo musicInfo) {
                // Progress is hidden for both outcomes, but only a non-null track is updated in
                // place in the adapter.
                getHostActivity().hideProgress();
                if (musicInfo != null) {
                    adapter.updateItem(musicInfo);
                }
            }
        });
    }

    private void observeDownloadStatus() {
        downloadViewModel.getDownloadResult().observe(this, new Observer<Pair<MusicDownloadVM.DownloadStatus, MusicInfo>>() {
            @Override
            public void onChanged(@Nullable Pair<MusicDownloadVM.DownloadStatus, MusicInfo> downloadStatusMusicInfoPair) {
                if (downloadStatusMusicInfoPair == null) {
                    return;
                }

                // downloading shows progress, success hides it and finishes with the track, fail
                // only hides it; any other status is ignored.
                if (downloadStatusMusicInfoPair.first == MusicDownloadVM.DownloadStatus.downloading) {
                    getHostActivity().showProgress();
                } else if (downloadStatusMusicInfoPair.first == MusicDownloadVM.DownloadStatus.success) {
                    getHostActivity().hideProgress();
                    finishWithDownload(downloadStatusMusicInfoPair.second);
                } else if (downloadStatusMusicInfoPair.first == MusicDownloadVM.DownloadStatus.fail) {
                    getHostActivity().hideProgress();
                }
            }
        });
    }

    private void observeFavoriteList() {
        viewModel.getFavoriteListLiveData().observe(this, new Observer<List<MusicInfo>>() {
            @Override
            public void onChanged(@Nullable List<MusicInfo> musicInfos) {
                // The spinner and footer are cleared for every result. On null (an error) or an
                // empty list, the adapter keeps its previous items behind the empty view.
                recyclerView.setRefreshing(false);
                recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
                if (musicInfos == null || musicInfos.isEmpty()) {
                    showEmptyState(true);
                } else {
                    showEmptyState(false);
                    adapter.setItems(musicInfos);
                }
            }
        });
    }

    private void showEmptyState(boolean empty) {
        if (empty) {
            // The list becomes INVISIBLE and keeps its space, while the empty view becomes GONE
            // when hidden.
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }


    public static FavoriteMusicFragment newInstance() {
        return new FavoriteMusicFragment();
    }

    private LoginGuardActivity getHostActivity() {
        // Requires the host to be a LoginGuardActivity; any other host throws ClassCastException
        // on the cast.
        return (LoginGuardActivity) getActivity();
    }

    private void finishWithResult(MusicInfo info) {
        Intent intent = new Intent();
        // Hands the track back under the "music_download" extra with result code 5001, then closes
        // the host activity.
        intent.putExtra("music_download", info);
        getHostActivity().setResult(5001, intent);
        getHostActivity().finish();
    }

    private void finishWithDownload(MusicInfo info) {
        // Playback is paused and the player released before the activity closes.
        musicLoader.pausePlayer();
        musicLoader.releasePlayer();
        finishWithResult(info);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        musicLoader.releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstResume) {
            adapter.notifyDataSetChanged();
            recyclerView.refresh();
        }
        isFirstResume = false;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Each time the fragment becomes visible, the selection is reset and playback paused.
        reloadMusic();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        refreshFavorites();
    }

    public void refreshFavorites() {
        // The spinner stays on until the list observer receives a result and turns it off.
        recyclerView.setRefreshing(true);
        viewModel.fetchFavorites();
    }

    public void reloadMusic() {
        musicLoader.clearSelection();
        musicLoader.pausePlayer();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // When hidden, the rows are redrawn and a refresh is started, so the list is current when
        // it is shown again.
        if (!visible) {
            adapter.notifyDataSetChanged();
            recyclerView.refresh();
        }
    }
}
