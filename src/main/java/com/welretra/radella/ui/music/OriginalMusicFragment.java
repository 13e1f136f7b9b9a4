/*
 * Lists music files found on the device so the user can preview one or pick it and return it to
 * the caller. Tracks come from LocalMusicViewModel's cursor load through musicListLiveData into a
 * MultiTypeAdapter. Its MusicAdapter has setHideActions(true), and the detail and favorite
 * callbacks do nothing. A download click on a track whose file exists and is not empty stops
 * playback and finishes the host activity with the track as its result; otherwise a toast is
 * shown. The first load runs in onLazyLoad, and pull-to-refresh or a tap on the empty view calls
 * loadLocalMusic again.
 */
package com.welretra.radella.ui.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import com.welretra.radella.util.StorageUtils;

import java.util.List;

public class OriginalMusicFragment extends BaseEventFragment {

    private MNRecyclerView recyclerView;

    private View emptyView;

    private MultiTypeAdapter adapter;

    private MusicAdapter musicLoader;

    private LocalMusicViewModel viewModel;

    /**
     * On later calls F0 calls adapter.notifyDataSetChanged() but, unlike the favorites screen, does not reload the
     * list.
     */
    private boolean isFirstResume = true;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtils.resolveLayoutRes(
                getContext(), R.layout.fragment_music_original), null);
    }

    @Override
    protected void initView(View rootView, @Nullable Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        // Scoped to this fragment; the view model also serves as the loader callbacks passed to
        // initLoader.
        viewModel = ViewModelProviders.of(this).get(LocalMusicViewModel.class);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.refresh();
            }
        });
        recyclerView = rootView.findViewById(R.id.music_original_recyclerview);
        initRecyclerView();
        observeAll();
    }

    private void initRecyclerView() {
        adapter = new MultiTypeAdapter();
        musicLoader = new MusicAdapter();
        musicLoader.initPlayer();
        musicLoader.setHideActions(true);
        musicLoader.setListener(new MusicAdapter.MusicActionListener() {
            @Override
            public void onPlayClick(final MusicInfo musicInfo) {
                adapter.notifyDataSetChanged();
                final int position;
                RecyclerView.LayoutManager layoutManager = recyclerView.getInternalRecyclerView().getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    // Scroll back to the first visible item if it is the one being played
                    if (((MusicInfo) adapter.getItem(position)).musicid == musicInfo.musicid) {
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
                // Checks the file again, since the file at downloadPath can have been deleted or
                // emptied after the scan.
                if (StorageUtils.isNonEmptyFile(musicInfo.downloadPath)) {
                    finishWithDownload(musicInfo);
                } else {
                    Toast.makeText(getContext(), R.string.music_file_not_exist, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onDetailClick(MusicInfo musicInfo) {

            }

            @Override
            public void onFavoriteClick(MusicInfo musicInfo) {

            }
        });
        adapter.register(musicLoader);
        recyclerView.setAdapter(adapter);
        // Clears the selection and pauses playback, then asks the view model to load again through
        // the same loader id.
        recyclerView.setRefreshHandler(() -> {
            reloadMusic();
            viewModel.loadLocalMusic(OriginalMusicFragment.this);
        });
    }

    private void observeAll() {
        observeMusicList();
    }

    private void observeMusicList() {
        viewModel.getMusicListLiveData().observe(this, new Observer<List<MusicInfo>>() {
            @Override
            public void onChanged(@Nullable List<MusicInfo> list) {
                recyclerView.setRefreshing(false);
                // A null list, meaning no tracks or an error, goes straight to the adapter. The
                // empty view is then chosen from adapter.getItemCount() rather than from the list itself.
                adapter.setItems(list);
                recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
                showEmptyState(adapter.getItemCount() <= 0);
            }
        });
    }

    private void showEmptyState(boolean empty) {
        if (empty) {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    protected static OriginalMusicFragment newInstance() {
        return new OriginalMusicFragment();
    }

    private LoginGuardActivity getHostActivity() {
        return (LoginGuardActivity) getActivity();
    }

    private void finishWithResult(MusicInfo info) {
        // Uses the same result as the favorites screen: the "music_download" extra with result
        // code 5001.
        Intent intent = new Intent();
        intent.putExtra("music_download", info);
        getHostActivity().setResult(5001, intent);
        getHostActivity().finish();
    }

    private void finishWithDownload(MusicInfo info) {
        // Playback is paused and the player released before the host activity closes.
        musicLoader.pausePlayer();
        musicLoader.releasePlayer();
        finishWithResult(info);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is released once the view is gone.
        musicLoader.releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstResume) {
            adapter.notifyDataSetChanged();
        }
        isFirstResume = false;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        reloadMusic();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // The spinner is turned off by the list observer when a result arrives.
        recyclerView.setRefreshing(true);
        viewModel.loadLocalMusic(this);
    }

    public void reloadMusic() {
        musicLoader.clearSelection();
        musicLoader.pausePlayer();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // When hidden, the rows are only redrawn; the file list is not reloaded.
        if (!visible) {
            adapter.notifyDataSetChanged();
        }
    }
}
