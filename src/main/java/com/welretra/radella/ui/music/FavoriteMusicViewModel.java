/*
 * Loads, caches and toggles the user's favorite tracks. loadFavorites reads the local favorites
 * table first and calls the server page API only when that table is empty. A server result
 * replaces the table and sets the static cacheFilled flag. toggleFavorite sends an add or remove
 * through requestFavoriteChange, mirrors a successful change in the local table and posts the
 * updated track or null. The work runs on io threads, so results reach the UI only through the two
 * LiveData fields via postValue. The static methods need only an AppComponent, not a view model
 * instance.
 */
package com.welretra.radella.ui.music;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.sytavik.welretra.db.FavoriteMusicDao;
import com.sytavik.welretra.db.MusicInfoEntity;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.FavoriteMusicParam;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.welretra.radella.ui.BaseViewModel;
import core.infra.app.AppComponent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FavoriteMusicViewModel extends BaseViewModel {

    /**
     * Receives the toggled track after a successful change, or null after an error.
     */
    private MutableLiveData<MusicInfo> favoriteChangeLiveData = new MutableLiveData<>();

    /**
     * Receives null after a load error, otherwise the loaded list, which can be empty when the
     * server returns nothing.
     */
    private MutableLiveData<List<MusicInfo>> favoriteListLiveData = new MutableLiveData<>();

    // Set once the server list has been written to the local cache
    private static boolean cacheFilled;

    public FavoriteMusicViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<MusicInfo> getFavoriteChangeLiveData() {
        return favoriteChangeLiveData;
    }

    public MutableLiveData<List<MusicInfo>> getFavoriteListLiveData() {
        return favoriteListLiveData;
    }

    public void fetchFavorites() {
        // Runs the load on an io thread, so results go out with postValue; any error posts null,
        // which the fragment shows as the empty view. With LATEST, only the newest list is kept if
        // emissions outpace the consumer.
        addDisposable(loadFavorites((AppComponent) getApplication()).toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<List<MusicInfo>>() {
                    @Override
                    public void accept(List<MusicInfo> list) {
                        favoriteListLiveData.postValue(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        favoriteListLiveData.postValue(null);
                    }
                }));
    }

    public void refresh() {
        fetchFavorites();
    }


    // Reads the local cache first and falls back to the server when it is empty
    public static Observable<List<MusicInfo>> loadFavorites(final AppComponent app) {
        // The table is read inside subscribe, so on the subscribing thread. A null or empty table
        // becomes an empty list and clears cacheFilled, and nothing is emitted once the subscriber
        // has disposed.
        return Observable.create(new ObservableOnSubscribe<List<MusicInfoEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<MusicInfoEntity>> emitter) {
                List<MusicInfoEntity> dbList = com.welretra.radella.cache.DbManager.getUserDb().favoriteMusicDao().fetchAll();
                if (!emitter.isDisposed()) {
                    if (dbList == null || dbList.isEmpty()) {
                        cacheFilled = false;
                        emitter.onNext(new ArrayList<MusicInfoEntity>());
                    } else {
                        emitter.onNext(dbList);
                    }
                    emitter.onComplete();
                }
            }
        }).flatMap(new Function<List<MusicInfoEntity>, ObservableSource<List<MusicInfo>>>() {
            @Override
            public ObservableSource<List<MusicInfo>> apply(List<MusicInfoEntity> list) {
                // Example: an empty table goes to the server, and the server list is written to
                // the table. Three cached rows with cacheFilled false return those three rows now
                // and also start a background fetch that rewrites the table. With cacheFilled
                // true, no network call is made.
                if (list.isEmpty()) {
                    return fetchRemoteFavorites(app);
                }
                if (!cacheFilled) {
                    prefetchFavorites(app);
                }
                return Observable.just(toMusicInfos(list));
            }
        });
    }


    public void toggleFavorite(final MusicInfo info) {
        final AppComponent app = (AppComponent) getApplication();
        addDisposable(requestFavoriteChange(app, info)
                .compose(resultTransformer()).toFlowable(BackpressureStrategy.LATEST).subscribe(new Consumer<Resource>() {
                    @Override
                    public void accept(Resource musicInfoResource) {
                        if (musicInfoResource != null) {
                            if (musicInfoResource.status == Status.SUCCESS) {
                                favoriteChangeLiveData.postValue(
                                        info);
                            } else if (musicInfoResource.status == Status.ERROR) {
                                favoriteChangeLiveData.postValue(null);
                            }
                        }
                    }
                }));
    }


    public static Observable<MResponse<MusicInfo>> requestFavoriteChange(final AppComponent app, final MusicInfo info) {
        // The request type follows the track's current state: a favorited track sends -1, any
        // other sends 1.
        final FavoriteMusicParam param = new FavoriteMusicParam();
        param.musicid = info.musicid;
        // -1 removes the favorite, 1 adds it
        if (info.isfavorite) {
            param.type = -1;
        } else {
            param.type = 1;
        }
        return app.apiService().fetchFavoriteMusic(param).doOnNext(new Consumer<MResponse<MusicInfo>>() {
            @Override
            public void accept(MResponse<MusicInfo> response) {
                // Local changes happen only for code 0 with data, so a failed request leaves the
                // table as it was.
                if (response.getCode() == 0 && response.getData() != null) {
                    if (param.type == -1) {
                        removeLocalFavorite(app, response.getData());
                    } else if (param.type == 1) {
                        if (response.getData() != null) {
                            insertLocalFavorite(app, response.getData());
                        }
                    }
                    // Copies the server's flag onto the caller's object, so the next toggle sends
                    // the opposite type.
                    info.isfavorite = response.getData().isfavorite;
                }

                if (response != null) {
                    // Replaces the payload with the caller's own object, so downstream code
                    // receives the instance it passed in.
                    response.setData(info);
                }
            }
        });
    }

    private static Observable<List<MusicInfo>> fetchRemoteFavorites(final AppComponent app) {
        // The DAO is looked up when the chain is built, before the request is sent.
        final FavoriteMusicDao dao = com.welretra.radella.cache.DbManager.getUserDb().favoriteMusicDao();

        // Requests the page described by a default PageParam. Only code 0 with a non-empty list
        // changes the table; every other response yields an empty list and leaves the table
        // untouched.
        return app.apiService().fetchMusicInfoPage(new PageParam()).doOnNext(new Consumer<MResponse<PageData<MusicInfo>>>() {
            @Override
            public void accept(MResponse<PageData<MusicInfo>> pageDataMResponse) {
                if (pageDataMResponse.getCode() == 0 && pageDataMResponse.getData() != null && pageDataMResponse.getData().list != null && !pageDataMResponse.getData().list.isEmpty()) {
                    cacheFilled = true;
                    // The table is emptied before inserting, so favorites missing from the server
                    // page are dropped locally.
                    dao.clean();
                    dao.insert(toEntities(pageDataMResponse.getData().list));
                }
            }
        }).flatMap(new Function<MResponse<PageData<MusicInfo>>, ObservableSource<List<MusicInfo>>>() {
            @Override
            public ObservableSource<List<MusicInfo>> apply(MResponse<PageData<MusicInfo>> response) {
                if (response.getCode() == 0 && response.getData() != null && response.getData().list != null && !response.getData().list.isEmpty()) {
                    return Observable.just(response.getData().list);
                } else {
                    return Observable.just(new ArrayList<MusicInfo>());
                }
            }
        });
    }


    /**
     * Runs the remote fetch only for its side effect of rewriting the table; the list and any
     * error are discarded. It is not passed to addDisposable.
     */
    private static void prefetchFavorites(AppComponent app) {
        fetchRemoteFavorites(app).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<List<MusicInfo>>() {
                    @Override
                    public void accept(List<MusicInfo> musicInfos) {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
    }

    private static List<MusicInfo> toMusicInfos(List<MusicInfoEntity> entities) {
        // Returns null, not an empty list, for null or empty input; loadFavorites calls this only
        // with a non-empty list.
        if (entities == null || entities.isEmpty()) {
            return null;
        }

        List<MusicInfo> list = new ArrayList<>();
        for (MusicInfoEntity entity : entities) {
            list.add(toMusicInfo(entity));
        }
        return list;
    }

    private static MusicInfo toMusicInfo(MusicInfoEntity entity) {
        MusicInfo info = new MusicInfo();
        info.musicid = entity.musicid;
        info.title = entity.title;
        info.description = entity.description;
        info.musicurl = entity.musicurl;
        info.duration = entity.duration;
        info.musicnickname = entity.musicnickname;
        info.musicuserid = entity.musicuserid;
        info.imageurl = entity.imageurl;
        info.status = entity.status;
        info.isfavorite = entity.isfavorite;
        info.createtime = entity.createtime;
        return info;
    }

    private static List<MusicInfoEntity> toEntities(List<MusicInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return null;
        }

        List<MusicInfoEntity> list = new ArrayList<>();
        for (MusicInfo info : infos) {
            // Sets isfavorite on each input object as well as on the entity, so the server list
            // emitted by fetchRemoteFavorites also shows every track as favorited.
            info.isfavorite = true;
            list.add(toEntity(info));
        }
        return list;
    }

    private static MusicInfoEntity toEntity(MusicInfo info) {
        MusicInfoEntity entity = new MusicInfoEntity();
        entity.musicid = info.musicid;
        entity.title = info.title;
        entity.description = info.description;
        entity.musicurl = info.musicurl;
        entity.duration = info.duration;
        entity.musicnickname = info.musicnickname;
        entity.musicuserid = info.musicuserid;
        entity.imageurl = info.imageurl;
        entity.status = info.status;
        entity.isfavorite = info.isfavorite;
        entity.createtime = info.createtime;
        return entity;
    }

    /**
     * Mirrors a server-side add by inserting one entity built from the track.
     */
    public static void insertLocalFavorite(AppComponent app, MusicInfo musicInfo) {
        FavoriteMusicDao dao = com.welretra.radella.cache.DbManager.getUserDb().favoriteMusicDao();
        dao.insert(toEntity(musicInfo));
    }

    public static void removeLocalFavorite(AppComponent app, MusicInfo musicInfo) {
        FavoriteMusicDao dao = com.welretra.radella.cache.DbManager.getUserDb().favoriteMusicDao();
        // Removal is matched by musicid alone.
        dao.deleteById(musicInfo.musicid);
    }
}
