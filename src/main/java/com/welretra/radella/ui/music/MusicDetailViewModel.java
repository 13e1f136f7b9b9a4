/*
 * Loads the header for one music track and toggles its favorite state, publishing both outcomes
 * through LiveData for the detail screen. A successful header load also builds the MusicInfo that
 * the screen reads through getMusicInfo for playback, favorite changes and downloads; until then
 * getMusicInfo returns null. Requests are added with addDisposable, and results are posted with
 * postValue, so they can come from any thread.
 */
package com.welretra.radella.ui.music;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import core.infra.app.AppComponent;

import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.MusicDetailHeaderInfo;
import com.sytavik.welretra.protocol.model.MusicIdParam;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.welretra.radella.ui.BaseViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.functions.Consumer;

public class MusicDetailViewModel extends BaseViewModel {

    /**
     * Receives every resource from the header request, failures included. The screen finishes on
     * anything that is not a success with data.
     */
    private MutableLiveData<Resource<MusicDetailHeaderInfo>> headerResult = new MutableLiveData<>();

    private MutableLiveData<Resource<MusicInfo>> favoriteResult = new MutableLiveData<>();

    public MusicDetailViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Replaced on each successful header load and sent as it is to the favorite request; null
     * before the first success.
     */
    private MusicInfo musicInfo;

    private long musicId;

    /**
     * Copies the header fields that the player, downloader and favorite request use into a new
     * MusicInfo and stores it in musicInfo. isLocalMusic is set to false because the data came
     * from the remote service.
     */
    private MusicInfo toMusicInfo(MusicDetailHeaderInfo header) {
        if (header == null) {
            return null;
        }
        musicInfo = new MusicInfo();
        // The id comes from the loadDetail call that returned this header, not from the header.
        musicInfo.musicid = musicId;
        musicInfo.title = header.title;
        musicInfo.description = header.description;
        musicInfo.musicurl = header.musicurl;
        musicInfo.isLocalMusic = false;
        musicInfo.isfavorite = header.isfavorite;
        musicInfo.imageurl = header.imageurl;
        return musicInfo;
    }

    public void loadDetail(final long musicId) {
        // Stored again when this request responds, so toMusicInfo uses this id.
        this.musicId = musicId;

        MusicIdParam musicIdParam = new MusicIdParam();
        musicIdParam.musicid = musicId;
        // Responses come through the shared resultTransformer as Resource values; LATEST
        // backpressure keeps only the newest pending one.
        addDisposable(getRemoteService().fetchMusicDetail(musicIdParam)
                .compose(this.resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe(new Consumer<Resource<MusicDetailHeaderInfo>>() {
                    @Override
                    public void accept(Resource<MusicDetailHeaderInfo> resource) {
                        // musicInfo is rebuilt only for a success with data, but every resource,
                        // including null, is posted so the screen can react.
                        if (resource != null && resource.status == Status.SUCCESS && resource.data != null) {
                            MusicDetailViewModel.this.musicId = musicId;
                            toMusicInfo(resource.data);
                        }
                        headerResult.postValue(resource);
                    }
                }));
    }

    public void toggleFavorite() {
        if (musicInfo == null) {
            // Posting null lets the screen hide its progress; the observer does nothing further
            // with null.
            favoriteResult.postValue(null);
            return;
        }
        addDisposable(FavoriteMusicViewModel.requestFavoriteChange((AppComponent) getApplication(), musicInfo)
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribe(new Consumer<Resource<MusicInfo>>() {
                    @Override
                    public void accept(Resource<MusicInfo> resource) {
                        // Loading states are filtered out here, so the screen's observer sees only
                        // final results.
                        if (resource != null && resource.status != Status.LOADING) {
                            favoriteResult.postValue(resource);
                        }
                    }
                }));
    }

    public MutableLiveData<Resource<MusicInfo>> getFavoriteResult() {
        return favoriteResult;
    }

    public MutableLiveData<Resource<MusicDetailHeaderInfo>> getHeaderResult() {
        return headerResult;
    }

    public MusicInfo getMusicInfo() {
        return musicInfo;
    }
}
