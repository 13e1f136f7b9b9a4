/*
 * Keeps an in-memory map from chat id to designated-message row, backed by a database DAO, in a
 * lazily created singleton. loadUserDesignates refills the map from the database on an io thread
 * when the given user id differs from the last one loaded, and posts a conversation-refresh event
 * if rows were found. addDesignate and removeDesignate return cold Observables, so nothing happens
 * until someone subscribes. Each updates the map first, then inserts or deletes the database row,
 * and emits true only when the map changed. getDesignate reads only the map, so it returns null
 * until a load has filled it.
 */
package com.welretra.radella.im.designate;

import core.infra.app.AppComponent;

import com.sytavik.welretra.db.AppDataBase;
import com.sytavik.welretra.db.IMDesignatedDao;
import com.sytavik.welretra.db.IMDesignatedEntity;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.im.evententity.ContactsEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.greenrobot.eventbus.EventBus;

public class DesignateCache {
    /**
     * Keyed by IMDesignatedEntity.chatId. It is a concurrent map because loading, adding and
     * removing all run on io threads.
     */
    private ConcurrentMap<Long, IMDesignatedEntity> designateCache = null;

    /**
     * Id of the last user loaded. It starts at 0, so a first call with id 0 returns without
     * loading anything.
     */
    private long currentUserId;
    private AppDataBase database;

    private static DesignateCache instance;

    /**
     * The IM manager's context must be the AppComponent for the cast to succeed.
     */
    private DesignateCache() {
        designateCache = new ConcurrentHashMap<>();
        database = ((AppComponent) IMManager.getInstance().getContext()).database();
    }

    private IMDesignatedDao getDesignateDao() {
        // The DAO is looked up on every call rather than stored, so each call uses whatever user
        // database getUserDb returns at that moment.
        return database.getUserDb().imDesignatedDao();
    }

    /**
     * Synchronized so that two threads calling this for the first time create only one instance.
     */
    public static synchronized DesignateCache getInstance() {
        if (instance == null) {
            instance = new DesignateCache();
        }
        return instance;
    }

    public void notifyConversationRefresh() {
        ContactsEvent event = new ContactsEvent();
        event.objective = ContactsEvent.EventObjective.NOTIFY_CONVERSATION_FRESH;
        EventBus.getDefault().post(event);
    }

    public void loadUserDesignates(long userId) {
        // currentUserId is only set inside the background body below, so this check compares
        // against the last load that reached that point.
        if (userId == currentUserId) {
            return;
        }

        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                // Clearing before the fetch means getDesignate returns null for every chat until
                // the loop below refills the map.
                clearCache();

                // fetchAll takes no user id. The rows come from whichever user database getUserDb
                // currently returns.
                List<IMDesignatedEntity> entities = fetchAllFromDb();
                currentUserId = userId;
                if (entities != null && !entities.isEmpty()) {
                    for (IMDesignatedEntity entity : entities) {
                        // putIfAbsent keeps the first row for each chatId if fetchAll returns more
                        // than one.
                        designateCache.putIfAbsent(entity.chatId, entity);
                    }

                    //加载完后通知刷新会话列表
                    notifyConversationRefresh();
                }
                // Both subscriber callbacks are empty, so the result and any DAO error are
                // discarded.
                emitter.onComplete();
            }
        }).observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io()).subscribe(o -> {
                }
                , e -> {
                });
    }

    private void deleteFromDb(long userId) {
        getDesignateDao().delete(userId);
    }

    private IMDesignatedEntity fetchFromDb(long userId) {
        return getDesignateDao().fetch(userId);
    }

    public Observable<Boolean> addDesignate(IMDesignatedEntity entity) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // A null entity emits false without touching the map or the database.
                if (entity == null) {
                    emitter.onNext(false);
                    return;
                }

                // putIfAbsent checks and inserts in one atomic step. Concurrent adds for the same
                // chatId store one entry, and only that caller writes the database.
                if (designateCache.putIfAbsent(entity.chatId, entity) != null) {
                    //Already added.
                    emitter.onNext(false);
                    return;
                }

                // The map already holds the entry at this point. If insert throws, the entry stays
                // cached and the subscriber gets the error instead of true.
                insertToDb(entity);

                emitter.onNext(true);
            }
        });
    }

    private List<IMDesignatedEntity> fetchAllFromDb() {
        return getDesignateDao().fetchAll();
    }

    public IMDesignatedEntity getDesignate(long userId) {
        // The argument is looked up as a chatId key.
        return designateCache.get(userId);
    }

    private void clearCache() {
        designateCache.clear();
    }

    private void insertToDb(IMDesignatedEntity entity) {
        getDesignateDao().insert(entity);
    }

    public Observable<Boolean> removeDesignate(long userId) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // Ids of zero or below emit false without a lookup.
                if (userId <= 0) {
                    emitter.onNext(false);
                    return;
                }

                // The map removal decides the result. The database row is deleted only when a
                // cached entry existed; otherwise false is emitted and the database is not
                // touched.
                IMDesignatedEntity entity = designateCache.remove(userId);
                if (entity != null) {
                    deleteFromDb(userId);
                    emitter.onNext(true);
                } else {
                    emitter.onNext(false);
                }
            }
        });
    }
}
