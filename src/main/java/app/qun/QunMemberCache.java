/*
 * Keeps a per-user cache of groups (quns) and their members in front of the remote group API, and
 * exposes each read and change as a cold RxJava Observable. Each subscription posts its work to
 * one HandlerThread. Reads go through runLoaded, which first makes sure the QunCache has started
 * its reload from the user database, while changes use post and touch the cache only after
 * QunRemoteApi reports success; that follow-up runs in the remote callback, not on the handler
 * thread. emit turns an error, a null value or a value into onError or into onNext followed by
 * onComplete.
 */
package app.qun;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.network.api.ApiSchedulers;
import app.network.api.ApiService;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.db.UserDb;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.Qun.QunAdmission;
import com.sytavik.welretra.protocol.model.Qun.QunAllMembers;
import com.sytavik.welretra.protocol.model.Qun.QunCreation;
import com.sytavik.welretra.protocol.model.Qun.QunID;
import com.sytavik.welretra.protocol.model.Qun.QunItemInfo;
import com.sytavik.welretra.protocol.model.Qun.QunMember;
import com.sytavik.welretra.protocol.model.Qun.QunModifiedInfo;
import com.sytavik.welretra.protocol.model.Qun.QunSomeMems;
import com.sytavik.welretra.protocol.model.Qun.QunUserAdmission;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton reached through getInstance; every field below is shared by all callers.
 */
public final class QunMemberCache {

    private static final QunMemberCache instance = new QunMemberCache();

    /**
     * Used only as the context for the analytics events logged by createQun.
     */
    private Application application;

    private QunMemberCache() {}

    public static QunMemberCache getInstance() {
        return instance;
    }


    /**
     * Every server call goes through this; its ApiService is supplied by init.
     */
    private QunRemoteApi remote = new QunRemoteApi();

    /**
     * Starts as a cache over a null database; setUser replaces it with one bound to the given
     * UserDb.
     */
    private QunCache cache = new QunCache(null);

    /**
     * Added to the creation request and passed as creator to fromCreation in createQun.
     */
    public long currentUid = 0;

    /**
     * Set once a reload has been started for the current cache; only reset clears it, so the next
     * runLoaded reloads again.
     */
    private boolean loading = false;

    /**
     * Declared before handler so that its null initializer has already run when handler's
     * initializer calls ensureLooper.
     */
    HandlerThread workerThread = null;
    /**
     * Every posted task, including the start of each Observable subscription, runs on this
     * handler's worker thread; resetThread replaces it.
     */
    Handler handler = new Handler(ensureLooper());
    /**
     * Suffix that numbers worker thread names.
     */
    private int threadCount = 0;


    private static boolean isNullOrEmpty(List list) {
        return (null == list || list.isEmpty());
    }

    /**
     * Puts the reload and the read in one posted task, so ensureLoaded always runs before the
     * runnable on the worker thread.
     */
    private void runLoaded(@NonNull final Runnable runnable) {
        this.post(()->{
            ensureLoaded();
            runnable.run();
        });
    }

    /**
     * Starts a worker thread only when none exists, e.g. the first call names it qun_mem_thread1;
     * HandlerThread.getLooper blocks until the thread has created its looper, so the returned
     * Looper is ready for a Handler.
     */
    private Looper ensureLooper() {
        if (null == workerThread) {
            ++threadCount;
            workerThread = new HandlerThread("qun_mem_thread" + threadCount);
            workerThread.start();
        }
        return workerThread.getLooper();
    }

    /**
     * Starts reload at most once between resets because loading is set before reload runs; with a
     * null cache nothing happens and loading stays false, so a later call tries again.
     */
    private void ensureLoaded() {
        if (!this.loading) {
            final QunCache c = this.cache;
            if (null != c) {
                this.loading = true;
                c.reload();
            }
        }
    }

    /**
     * Looper.quit discards tasks still queued on the old thread, so subscriptions posted before a
     * reset never get a result.
     */
    private void resetThread() {
        if (null != workerThread) {
            workerThread.quit();
            workerThread = null;
        }
        handler = new Handler(ensureLooper());
    }

    public void init(Application app, ApiService api) {
        this.application = app;
        this.remote.setApi(api);
    }

    /**
     * Keeps the QunCache object but empties its maps; with loading cleared, the next read reloads
     * into it.
     */
    public void reset() {
        this.resetThread();
        this.loading = false;
        if (null != this.cache) {
            this.cache.clearMaps();
        }
    }

    /**
     * Resets first, so tasks queued for the previous user are dropped before the new cache is
     * installed; with a non-null db an empty loaded task starts the reload right away instead of
     * on the first read.
     */
    public void setUser(UserDb db, long currentUid) {
        this.reset();
        this.currentUid = currentUid;
        this.cache = new QunCache(db);
        if (null != db) {
            this.runLoaded(()-> {});
        }
    }

    private void post(@NonNull Runnable runnable) {
        this.handler.post(runnable);
    }

    /**
     * Error used by emit when a lookup yields null.
     */
    private static Throwable notFoundError() {
        return new Throwable("not found");
    }

    /**
     * Nothing runs until subscription, and each subscriber posts its own task; a null cache ends
     * in the not-found error.
     */
    public Observable<List<QunEntry>> listCachedGroups() {
        return Observable.create((ObservableOnSubscribe<List<QunEntry>>) emitter -> {
            runLoaded(() -> {
                final QunCache c = this.cache;
                emit(emitter, (null != c) ? c.getQuns() : null, null);
            });
        });
    }

    /**
     * Reads the current cache on the calling thread without posting or loading, so it returns null
     * for a group that is absent or not yet loaded.
     */
    public QunEntry getCachedGroup(long qunid) {
        return (null == this.cache) ? null : this.cache.getQun(qunid);
    }

    /**
     * Cache only: a group that is not cached ends in the not-found error.
     */
    public Observable<QunEntry> getGroup(long qunid) {
        return Observable.create((ObservableOnSubscribe<QunEntry>) emitter -> {
            runLoaded(() -> emit(emitter, cache.getQun(qunid), null));
        });
    }

    /**
     * Always asks the server; a non-zero response code gives err null and no entry, so the
     * subscriber gets the not-found error.
     */
    public Observable<QunEntry> refreshGroup(long qunid) {
        return Observable.create((ObservableOnSubscribe<QunEntry>) emitter -> {
            runLoaded(() -> {
                this.fetchItems(qunid, (ok, d, resp, err) -> {
                    QunEntry entry = null;
                    if (ok) {
                        entry = this.cache.getQun(qunid);
                    }
                    emit(emitter, entry, err);
                });
            });
        });
    }

    /**
     * Goes to the server only when the group is not cached.
     */
    public Observable<QunEntry> loadGroup(long qunid) {
        return Observable.create((ObservableOnSubscribe<QunEntry>) emitter -> {
            runLoaded(() -> {
                QunEntry entry = cache.getQun(qunid);
                if (null == entry) {
                    this.fetchItems(qunid, (ok, d, resp, err) -> {
                        QunEntry e = null;
                        if (ok) {
                            e = this.cache.getQun(qunid);
                        }
                        emit(emitter, e, err);
                    });
                }
                else {
                    emit(emitter, entry, null);
                }
            });
        });
    }

    // qunid 0 fetches all quns, otherwise only the given one
    private void fetchItems(long qunid, QunRemoteApi.ResultCallback<List<QunItemInfo>> callback) {
        remote.fetchItems(qunid, (ok, data, resp, err) -> {
            if (ok) {
                if (0 == qunid) {
                    cache.syncQuns(data);
                }
                else {
                    // Guards get(0): an empty list for a single group leaves the cache unchanged.
                    if (!data.isEmpty()) {
                        cache.saveQun(data.get(0));
                    }
                }
            }
            // Runs after the cache update, so callbacks that read the cache see the new data.
            callback.onResult(ok, data, resp, err);
        });
    }

    private void fetchAllMembers(Long qunid, QunRemoteApi.ResultCallback<QunAllMembers> callback) {
        remote.fetchAllMembers(QunID.with(qunid.longValue()), (ok, members, resp, err) -> {
            if (ok) {
                // The cache is updated before the callback, which rereads members from it.
                cache.updateMembers(qunid, members);
            }
            callback.onResult(ok, members, resp, err);
        });
    }

    /**
     * Fetches with qunid 0 and emits the whole cached list after syncQuns.
     */
    public Observable<List<QunEntry>> getAllGroups() {
        return Observable.create(emitter -> {
            runLoaded(() -> {
                this.fetchItems(0, (ok, d, resp, err) -> {
                    emit(emitter, ok ? cache.getQuns() : null, err);
                });
            });
        });
    }

    /**
     * Up to two server calls: a missing group is fetched first, then emitGroupMembers fetches
     * members if the group has none.
     */
    public Observable<List<QunMember>> getMembers(long qunid) {
        return Observable.create((ObservableOnSubscribe<List<QunMember>>) emitter -> {
            runLoaded(()-> {
                final QunEntry group = cache.getQun(qunid);
                if (null == group) {
                    fetchItems(qunid, (ok, d, resp, err) -> {
                        QunEntry g = cache.getQun(qunid);
                        if (null == g) emit(emitter, null, err);
                        else emitGroupMembers(emitter, g);
                    });
                }
                else {
                    emitGroupMembers(emitter, group);
                }
            });
        });
    }

    public Observable<List<QunMember>> listMembers(final long qunid, final boolean force) {
        return Observable.create((ObservableOnSubscribe<List<QunMember>>) emitter -> {
            runLoaded(()->{
                final QunEntry group = cache.getQun(qunid);
                // E.g. force false with a cached group that has members emits that list without a
                // request; force true always refetches.
                if (force || null == group || (!group.hasMembers()) ) {
                    fetchAllMembers(qunid, (ok, d, resp, err) -> {
                        // Reads the cache even after a failed fetch and passes err only when the
                        // list is empty, e.g. a failure with 5 cached members emits those 5 with
                        // no error.
                        List<QunMember> datas = cache.getMembers(qunid);
                        emit(emitter, datas, isNullOrEmpty(datas) ?
                                err : null);
                    });
                }
                else {
                    emit(emitter, group.getMemberList(), null);
                }
            });
        });
    }

    /**
     * Default form: null data counts as not found.
     */
    private static <T> void emit(ObservableEmitter<T> emitter, T data, Throwable err) {
        emit(emitter, data, err, true);
    }

    private static <T> void emit(ObservableEmitter<T> emitter, T data, Throwable err, boolean failOnNull) {
        // A disposed subscriber gets nothing, but any cache change already made stays.
        if (!emitter.isDisposed()) {
            if (null != err) {
                emitter.onError(err);
            }
            else if (failOnNull && null == data) {
                emitter.onError(notFoundError());
            }
            else {
                emitter.onNext(data);
                emitter.onComplete();
            }
        }
    }

    // fetches the member list first when the group has none cached
    private void emitGroupMembers(@NonNull ObservableEmitter<List<QunMember>> emitter, @NonNull QunEntry group) {
        // Reads the list again from the same entry after fetching, so members stored by
        // updateMembers are seen there.
        ArrayList<QunMember> list = group.getMemberList();
        if (isNullOrEmpty(list)) {
            fetchAllMembers(group.qunid, (ok, d, resp, err) -> {
                ArrayList<QunMember> members = group.getMemberList();
                emit(emitter, members, isNullOrEmpty(members) ? err : null);
            });
        }
        else {
            emit(emitter, list, null);
        }
    }

    public Observable<QunEntry> modifyQun(@NonNull final QunModifiedInfo info) {
        return Observable.create((ObservableOnSubscribe<QunEntry>) emitter -> {
            // Uses post, not runLoaded, so the change does not wait for a reload.
            post(()-> remote.modifyQun(info, (ok, d, resp, err) -> {
                if (ok) {
                    QunEntry entry = cache.getQun(info.qunid);
                    if (null != entry) {
                        entry.applyModification(info);
                        cache.persistQun(entry);
                    }
                }
                else if (null == err && null != resp) {
                    err = new Throwable(resp.getMessage());
                }
                // Emits the cached entry after the change; for a group that is not cached, even a
                // successful change ends in the not-found error.
                emit(emitter, (null == err) ? cache.getQun(info.qunid) : null, err);
            }));
        });
    }

    public Observable<MResponse> dismissQun(@NonNull final QunID id) {
        return Observable.create((ObservableOnSubscribe<MResponse>) emitter -> {
            post(()-> remote.dismissQun(id, (ok, d, resp, err) -> {
                if (ok) {
                    cache.removeQun(id.qunid);
                }
                // A non-zero code arrives with err null and resp set, so the subscriber gets it
                // through onNext, not onError.
                emit(emitter, resp, err);
            }));
        });
    }

    /**
     * Calls the same exitGroup endpoint as dismissQun and removes the group locally in the same
     * way.
     */
    public Observable<MResponse> quitQun(@NonNull final QunID id) {
        return Observable.create((ObservableOnSubscribe<MResponse>) emitter -> {
            post(()-> remote.quitQun(id, (ok, d, resp, err) -> {
                if (ok) {
                    cache.removeQun(id.qunid);
                }
                emit(emitter, resp, err);
            }));
        });
    }

    // picks the members of the given uids that are present in the map
    @NonNull
    private static List<QunMember> selectMembers(List<Long> uids, HashMap<Long, QunMember> members) {
        // A null argument gives an empty list; the order follows uids and unknown uids are
        // skipped, e.g. uids 7, 8, 9 with a map holding 7 and 9 gives two members.
        if (null != uids && null != members) {
            ArrayList<QunMember> list = new ArrayList<>(uids.size());
            for (Long uid : uids) {
                QunMember member = members.get(uid);
                if (null != member) {
                    list.add(member);
                }
            }
            return list;
        }
        return new ArrayList<>();
    }


    /**
     * 创建群组
     */
    public Observable<MResponse<QunID>> createQun(@NonNull final QunCreation info) {
        return Observable.create((ObservableOnSubscribe<MResponse<QunID>>) emitter -> {
            post(()-> {
                // Runs on the worker thread before the request, so the current user is added to
                // info before it is sent.
                info.addCurrentUid(currentUid);
                remote.createQun(info, (ok, data, resp, err) -> {
                    if (ok) {
                        // Copies the server-assigned id into info so that fromCreation builds the
                        // entry under it.
                        info.qunid = data.qunid;
                        QunItemInfo entry = (QunItemInfo) new QunEntry().fromCreation(info, currentUid);
                        cache.saveQun(entry);

                        List<QunMember> members = selectMembers(info.memUidList, null);
                        cache.syncMembers(data.qunid, cache.getQun(data.qunid), members);

                        AnalyticsLogger.logEvent(application, "创建群", "成功", "", 1);
                    }
                    else {
                        // Failure text falls back from the throwable message to the response
                        // message to "unknown".
                        String msg = (null != err) ? err.getMessage() : ((null != resp) ? resp.getMessage() : "unknown");
                        AnalyticsLogger.logEvent(application, "创建群", "失败", msg, 0);
                    }
                    emit(emitter, resp, err);
                });
            });
        });
    }

    public Observable<MResponse<Object>> handleAdmission(@NonNull final QunAdmission admission) {
        return Observable.create((ObservableOnSubscribe<MResponse<Object>>) emitter -> {
            post(()-> remote.admitQun(admission, (ok, data, resp, err) -> {
                // A response code of 32006 is handled like success, so any returned group is
                // cached under the request's qunid.
                if (ok || (null != resp && resp.getCode() == 32006)) {
                    if (null != data) {
                        data.qunid = admission.qunid;
                        cache.saveQun(data);
                    }
                }
                emit(emitter, resp, err);
            }));
        });
    }

    public Observable<MResponse> admitUser(@NonNull final QunUserAdmission admission, @Nullable QunMember member) {
        return Observable.create((ObservableOnSubscribe<MResponse>) emitter -> {
            post(()-> remote.admitUser(admission, (ok, data, resp, err) -> {
                if (ok || (null != resp && resp.getCode() == 32006)) {
                    // member may be null and is handed to the cache as is.
                    cache.addMember(admission.qunid, admission.userid, member);
                }
                emit(emitter, resp, err);
            }));
        });
    }

    public Observable<MResponse<Object>> inviteMembers(@NonNull final QunSomeMems mems, @Nullable HashMap<Long, QunMember> members) {
        return Observable.create((ObservableOnSubscribe<MResponse<Object>>) emitter -> {
            post(()-> remote.addMembers(mems, (ok, data, resp, err) -> {
                if (ok) {
                    // Only invited users found in the members map are cached; an empty selection
                    // leaves the cache untouched.
                    List<QunMember> list = selectMembers(mems.memUidList, members);
                    if (!isNullOrEmpty(list)) {
                        cache.setMembers(mems.qunid, list);
                    }
                }
                emit(emitter, resp, err);
            }));
        });
    }

    public Observable<MResponse<Object>> deleteMembers(@NonNull final QunSomeMems mems) {
        return Observable.create((ObservableOnSubscribe<MResponse<Object>>) emitter -> {
            post(()-> remote.deleteMembers(mems, (ok, data, resp, err) -> {
                if (ok) {
                    cache.removeMembers(mems.qunid, mems.memUidList);
                }
                emit(emitter, resp, err);
            }));
        });
    }

    /**
     * Makes no server call: it adds each uid with a null member and answers with a local code 0
     * response.
     */
    public Observable<MResponse<Object>> addMembers(@NonNull final QunSomeMems add) {
        return Observable.create((ObservableOnSubscribe<MResponse<Object>>) emitter -> {
            post(()->{
                for (Long uid : add.memUidList) {
                    cache.addMember(add.qunid, uid, null);
                }
                emit(emitter, new MResponse(0, "", ApiSchedulers.EMPTY), null);
            });
        });
    }

    /**
     * Removes the group locally only, with no server call, and answers with a local code 0
     * response.
     */
    public Observable<MResponse> clearQun(@NonNull final QunID id) {
        return Observable.create((ObservableOnSubscribe<MResponse>) emitter -> {
            post(()-> {
                cache.removeQun(id.qunid);
                emit(emitter, new MResponse(0, "", ApiSchedulers.EMPTY), null);
            });
        });
    }

}
