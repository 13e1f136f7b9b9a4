/*
 * Loads the music catalogue page by page and publishes each result through listData, first marking
 * items whose musicid is in a cached favorites map. When that map is empty, a page request loads
 * the favorites list first and then chains the page fetch; otherwise it fetches the page directly.
 * pageParam carries the paging cursor between calls: the first load creates it, later loads
 * advance pageindex, and refresh resets it and clears the favorites cache. Favorite toggles use a
 * separate request, and their non-loading results are posted to detailData.
 */
package com.welretra.radella.ui.music;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import core.infra.app.AppComponent;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.welretra.radella.ui.BaseViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;

public class MusicListViewModel extends BaseViewModel {
    private PageParam pageParam;

    /**
     * Keyed by musicid and used only as a membership test while marking pages.
     */
    private HashMap<Long, MusicInfo> favoriteMap = new HashMap<>();

    public MutableLiveData<Resource<PageData<MusicInfo>>> getListData() {
        return listData;
    }

    private MutableLiveData<Resource<PageData<MusicInfo>>> listData = new MutableLiveData<>();

    public MutableLiveData<Resource<MusicInfo>> getDetailData() {
        return detailData;
    }

    private MutableLiveData<Resource<MusicInfo>> detailData = new MutableLiveData<>();

    public MusicListViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadInitial() {
        loadNextPage();
    }

    /**
     * Trace: the first call creates PageParam with its default index; each later call adds one.
     * After refresh sets pageindex to 0, this method increments it, so the refreshed request asks
     * for index 1.
     */
    public void loadNextPage() {
        if (pageParam == null) {
            pageParam = new PageParam();
        } else {
            pageParam.pageindex++;
        }
        dispatchLoad(pageParam);
    }

    public void refresh() {
        // Needs a prior load, because pageParam is created only by loadNextPage.
        pageParam.pageindex = 0;
        // Emptying the map makes the next dispatch reload favorites, so the flags follow the
        // current server state.
        favoriteMap.clear();
        loadInitial();
    }

    // Favorites are fetched first while none are cached, so list items can be marked
    private void dispatchLoad(PageParam pageParam) {
        // A user with no favorites keeps the map empty, so every page load fetches the favorites
        // list again first.
        if (favoriteMap != null && !favoriteMap.isEmpty()) {
            fetchPage(pageParam);
        } else {
            loadFavoritesThenPage(pageParam);
        }
    }

    private void fetchPage(PageParam pageParam) {
        addDisposable(getRemoteService().fetchMusicPage(pageParam)
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe(rs -> {
                    // Flags are set before posting, so observers receive items that are already
                    // marked.
                    markFavorites(rs);
                    listData.postValue(rs);
                }, throwable -> {

                }));
    }

    private void loadFavoritesThenPage(PageParam pageParam) {
        addDisposable(FavoriteMusicViewModel.loadFavorites((AppComponent) getApplication())
                .doOnNext(new Consumer<List<MusicInfo>>() {
                    @Override
                    public void accept(List<MusicInfo> favorites) {
                        // Entries are only added here; only refresh removes them.
                        if (favorites != null && !favorites.isEmpty()) {
                            for (MusicInfo f : favorites) {
                                favoriteMap.put(f.musicid, f);
                            }
                        }
                    }
                })
                .flatMap(new Function<List<MusicInfo>, ObservableSource<MResponse<PageData<MusicInfo>>>>() {
                    @Override
                    public ObservableSource<MResponse<PageData<MusicInfo>>> apply(List<MusicInfo> musicInfos) {
                        // The favorites list is not used here because doOnNext has already stored
                        // it in the map.
                        return requestPageData(pageParam);
                    }
                })
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe(rs -> {
                    markFavorites(rs);
                    listData.postValue(rs);
                }, throwable -> {

                }));
    }

    private void markFavorites(Resource<PageData<MusicInfo>> rs) {
        if (rs == null) {
            return;
        }
        if (rs.status == Status.SUCCESS) {
            if (rs.data != null && rs.data.list != null && !rs.data.list.isEmpty()) {
                // When the map is empty, items keep whatever isfavorite value the server returned.
                if (favoriteMap != null && !favoriteMap.isEmpty()) {
                    for (MusicInfo info : rs.data.list) {
                        if (favoriteMap.get(info.musicid) != null) {
                            info.isfavorite = true;
                        } else {
                            info.isfavorite = false;
                        }
                    }
                }
            }
        }
    }

    private Observable<MResponse<PageData<MusicInfo>>> requestPageData(PageParam pageParam) {
        return getRemoteService().fetchMusicPage(pageParam);
    }

    public void favoriteMusic(MusicInfo data) {
        addDisposable(FavoriteMusicViewModel.requestFavoriteChange((AppComponent) getApplication(), data)
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe(rs -> {
                    if (rs == null) {
                        return;
                    }
                    // Loading states are dropped, so detailData receives only final results.
                    if (rs.status == Status.LOADING) {
                        return;
                    }
                    detailData.postValue(rs);

                }, throwable -> {

                }));
    }
}
