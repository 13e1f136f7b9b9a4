/*
 * Keeps brief user profiles in memory, filling gaps first from the database and then from the
 * server, and pushes changes to registered listeners. Callers post work to one worker thread. New
 * uids are debounced into one batched database query, uids still missing or stale are queued in
 * entries and sent as one network request after a backoff delay, and listener callbacks are posted
 * to the main thread. setDao and setApi must be called before the database and network steps do
 * anything.
 */
package app.userinfo;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.network.api.ApiService;

import com.sytavik.welretra.db.BriefUserInfoDao;
import com.sytavik.welretra.db.BriefUserInfoEntity;
import com.sytavik.welretra.protocol.model.BriefUserInfo;
import com.sytavik.welretra.protocol.model.BriefUserWrapper;
import com.sytavik.welretra.protocol.model.ModifyUserParam;
import com.sytavik.welretra.protocol.model.User;

import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * A memory cache of [BriefUserInfo]s, backed by the database and the server.
 */
class BriefUserInfoCache {
    /**
     * Uid to profile; a uid still waiting for the server maps to the EMPTY_INFO placeholder.
     * Writes lock on the map because getCachedUserInfo reads it from other threads.
     */
    private HashMap<Long, BriefUserInfo> cache = new HashMap<>(INITIAL_CAPACITY);
    /**
     * Uid to its listeners; the GLOBAL_UID key holds listeners told about every user loaded from
     * the database or changed through onUserModified and onUserUpdated.
     */
    private HashMap<Long, ArrayList<BriefUserInfoListener>> listeners = new HashMap<>(INITIAL_CAPACITY);
    private BriefUserInfoDao dao;
    private ApiService service;
    /**
     * workHandler and scheduler use the same worker thread: the first createWorkerLooper call
     * starts it, and the second finds it already started.
     */
    private Handler workHandler = new Handler(createWorkerLooper());
    private Scheduler scheduler = io.reactivex.android.schedulers.AndroidSchedulers.from(createWorkerLooper());
    private HandlerThread workThread = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Uids collected during the debounce window for the next database batch.
     */
    private HashSet<Long> pendingUids = new HashSet<>(2);
    private Comparator<CacheEntry> recentFirst = (o1, o2) -> {
        long a = o1.timestamp - o2.timestamp;
        if (a > 0) {
            return -1;
        }
        if (a == 0) {
            return 0;
        }
        return 1;
    };
    /**
     * Uids queued for the next network request, each with its last touch time, which trimEntries
     * uses to keep the most recent ones.
     */
    HashMap<Long, CacheEntry> entries = new HashMap<>(2);
    // 延迟查找一整段时间执行的pending uids;
    private Runnable batchFetchTask = () -> {
        if (dao == null) {
            return;
        }
        // One query covers every pending uid; uids with no row are handled after the loop.
        List<BriefUserInfoEntity> entities = dao.fetchByListID(new ArrayList<>(pendingUids));
        ArrayList<Long> fetches = new ArrayList<>(entities.size());
        Long firstId = null;
        long now = BriefUserInfo.CurrentTimeMillis();
        for (BriefUserInfoEntity entity : entities) {
            Long userid = entity.userid;
            BriefUserInfo in = UserInfoCache.entityToInfo(entity);
            BriefUserInfo cacheHit = cache.get(userid);
            // the cached copy is newer than the stored one
            if (cacheHit != null && cacheHit.lastUpdateTimeMillis > in.lastUpdateTimeMillis) {
                continue;
            }
            // Only uids actually taken from the database are recorded. removeAll below therefore
            // leaves skipped uids pending, but their cache entry keeps them off the network queue.
            fetches.add(userid);
            synchronized (cache) {
                cache.put(userid, in);
            }
            // A stale stored profile is still delivered now and is also queued for a server
            // refresh.
            if (in.needUpdate(now)) {
                // update entry
                touchEntry(userid);
                firstId = userid;
            }
            notifyListeners(in, BriefUserInfoListener.FLAG_ALL, listeners.get(userid));
        }
        ArrayList<BriefUserInfoListener> globals = listeners.get(GLOBAL_UID);
        if (globals != null && !globals.isEmpty()) {
            for (Long uid : fetches) {
                notifyListeners(cache.get(uid), BriefUserInfoListener.FLAG_ALL, globals);
            }
        }
        // remove fetched ids
        pendingUids.removeAll(fetches);
        // now network fetch the rest
        for (Long id : pendingUids) {
            if (!cache.containsKey(id)) {
                synchronized (cache) {
                    cache.put(id, EMPTY_INFO);
                }
                touchEntry(id);
                firstId = id;
            }
        }
        if (firstId != null) {
            fetchAfterBackoff(firstId);
        }
        pendingUids.clear();
    };
    private int backoffLevel = 0;
    /**
     * True from sending a request until resume() is called; while it is set, flushTask sends
     * nothing and entries keep accumulating.
     */
    private boolean inFlight = false;
    private Runnable flushTask = () -> {
        trimEntries();
        // Entries are copied and cleared before the request, so uids touched while it runs form
        // the next batch; the response is observed on the worker thread through scheduler.
        if (service != null && !entries.isEmpty() && !inFlight) {
            inFlight = true;
            ArrayList<Long> ids = new ArrayList<>(entries.keySet());
            ArrayList<CacheEntry> fetched = new ArrayList<>(entries.values());
            entries.clear();
            service.fetchBriefUsers(new BriefUserWrapper<Long>(ids))
                    .observeOn(scheduler)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new UserInfoObserver(this, fetched, ids));
        }
    };

    private void trimEntries() {
        int size = entries.size();
        // Past MAX_ENTRIES the oldest entries are dropped: for example, 41 entries are sorted
        // oldest first and subList(21, 41) keeps the 20 most recently touched.
        if (size > MAX_ENTRIES) {
            ArrayList<CacheEntry> cacheEntries = new ArrayList<>(entries.values());
            Collections.sort(cacheEntries);
            List<CacheEntry> removed = cacheEntries.subList(size - TRIM_TO, size);
            entries.clear();
            for (CacheEntry re : removed) {
                entries.put(re.uid, re);
            }
        }
    }

    /**
     * A repeated uid only refreshes its time, which protects it from trimming; a new uid may
     * trigger a trim.
     */
    private void touchEntry(Long userid) {
        CacheEntry cacheEntry = entries.get(userid);
        if (cacheEntry == null) {
            entries.put(userid, new CacheEntry(userid));
            trimEntries();
        } else {
            cacheEntry.refresh();
        }
    }

    /**
     * found is true for the placeholder too, while info is null for both the placeholder and an
     * unseen uid.
     */
    private CacheLookup lookup(@NonNull Long userid) {
        BriefUserInfo info = cache.get(userid);
        return new CacheLookup(info == EMPTY_INFO ? null : info, info != null);
    }

    private Looper createWorkerLooper() {
        if (workThread == null) {
            workThread = new HandlerThread("brief_userinfo_thread");
            workThread.start();
        }
        return workThread.getLooper();
    }

    /**
     * Zero, which is GLOBAL_UID, and negative ids are rejected, so they are never fetched.
     */
    private boolean isValidUid(Long userid) {
        return userid != null && userid > 0;
    }

    private void scheduleFetch(Long userid) {
        if (!isValidUid(userid)) {
            return;
        }
        // Each call cancels the batch and posts it again, so uids requested within BATCH_DELAY_MS
        // of each other share one database query.
        workHandler.removeCallbacks(batchFetchTask);
        pendingUids.add(userid);
        //避免频繁在短时间内请求用户信息，这样会有上面这种合并的机会
        workHandler.postDelayed(batchFetchTask, BATCH_DELAY_MS);
    }

    /**
     * maps invalid uids to GLOBAL_UID
     */
    private Long normalizeUid(Long uid) {
        return isValidUid(uid) ? uid : GLOBAL_UID;
    }

    /**
     * Clears the in-flight flag and, if uids were queued in the meantime, schedules the next
     * request after the current backoff delay.
     */
    final void resume() {
        inFlight = false;
        if (!entries.isEmpty()) {
            workHandler.postDelayed(flushTask, backoffDelay());
        }
    }

    private void post(@NonNull Runnable runnable) {
        workHandler.post(runnable);
    }

    private void notifyListener(@NonNull BriefUserInfo info, int dataChanged, @NonNull BriefUserInfoListener l) {
        mainHandler.post(() -> l.receiveBriefUserInfo(info, dataChanged));
    }

    /**
     * Maps backoffLevel to a delay: below -6 gives 20 s, -6 to -4 gives 1 s, -3 to -1 gives 50 ms,
     * and zero or above gives BATCH_DELAY_MS (10 ms). For example, seven negative adjustments in a
     * row give 20 s.
     */
    private long backoffDelay() {
        if (backoffLevel < -6) {
            return 20000;
        }
        if (backoffLevel < -3) {
            return 1000;
        }
        if (backoffLevel < 0) {
            return 50;
        }
        return BATCH_DELAY_MS;
    }

    private void fetchAfterBackoff(Long id) {
        fetchDelayed(id, backoffDelay());
    }

    private void notifyListeners(@NonNull BriefUserInfo info, int dataChanged, List<BriefUserInfoListener> ls) {
        if (ls == null || ls.isEmpty()) {
            return;
        }
        // The copy is iterated on the main thread, so later changes to the list on the worker
        // thread don't affect this delivery.
        ArrayList<BriefUserInfoListener> l = new ArrayList<>(ls);
        mainHandler.post(() -> {
            for (BriefUserInfoListener listener : l) {
                listener.receiveBriefUserInfo(info, dataChanged);
            }
        });
    }

    private void persist(List<BriefUserInfo> infos) {
        if (dao == null || infos == null || infos.isEmpty()) {
            return;
        }
        ArrayList<BriefUserInfoEntity> entities = new ArrayList<>(infos.size());
        for (BriefUserInfo info : infos) {
            entities.add(UserInfoCache.infoToEntity(info));
        }
        dao.insert(entities);
    }

    /**
     * Puts the entries of a request back unless their uid was touched again since, in which case
     * the newer entry is kept.
     */
    void restoreEntries(@NonNull List<CacheEntry> fetched) {
        for (CacheEntry c : fetched) {
            if (!entries.containsKey(c.uid)) {
                entries.put(c.uid, c);
            }
        }
        trimEntries();
    }

    /**
     * New or placeholder uids are stored and delivered with FLAG_ALL. Known uids are merged and
     * delivered with the flags mergeInfo reports, or only get their stored time renewed when
     * nothing changed. Only per-uid listeners are notified here.
     */
    final void updateUserInfos(List<BriefUserInfo> updates) {
        if (updates == null || updates.isEmpty()) {
            return;
        }
        long now = BriefUserInfo.CurrentTimeMillis();
        ArrayList<BriefUserInfo> tobePersistent = new ArrayList<>(1);
        ArrayList<Long> tobeMarked = new ArrayList<>(1);
        for (BriefUserInfo up : updates) {
            Long userid = up.userid;
            up.updateTime(now);// always update time
            BriefUserInfo briefUserInfo = cache.get(userid);
            if (briefUserInfo == null || briefUserInfo == EMPTY_INFO) {
                synchronized (cache) {
                    cache.put(userid, up);
                }
                notifyListeners(up, BriefUserInfoListener.FLAG_ALL, listeners.get(userid));
                tobePersistent.add(up);
                continue;
            }

            int changedFlags = UserInfoCache.mergeInfo(briefUserInfo, up);
            if (changedFlags == 0) {
                tobeMarked.add(userid);
                continue;
            }
            notifyListeners(up, changedFlags, listeners.get(userid));
            tobePersistent.add(up);
        }
        persist(tobePersistent);
        markUpdated(tobeMarked, now);
    }

    /**
     * looks the user up in memory, then the database, and asks the server when needed
     */
    void prefetch(Long uid) {
        if (!isValidUid(uid)) {
            return;
        }
        post(() -> {
            CacheLookup lookup = lookup(uid);
            // An unseen uid goes to the database batch and, because its info is null, also to the
            // network queue.
            if (!lookup.found) {
                // not present
                scheduleFetch(uid);
            }
            // try to fetch from server if necessary
            if (lookup.info == null || lookup.info.canFetchAgain()) {
                fetchDelayed(uid, BATCH_DELAY_MS);//主动请求用户数据
            }
        });
    }

    /**
     * remove the listener registered for userid
     */
    void removeListener(@NonNull BriefUserInfoListener l, @androidx.annotation.Nullable Long uidi) {
        Long uid = normalizeUid(uidi);
        post(() -> {
            ArrayList<BriefUserInfoListener> list = listeners.get(uid);
            if (list == null) {
                return;
            }
            list.remove(l);
            if (list.isEmpty()) {
                listeners.remove(uid);
            }
        });
    }


    /**
     * true for positive, false for negative
     */
    void adjustBackoff(boolean positive) {
        int shift = positive ? 1 : -1;
        // A change of direction restarts from zero, so the level counts consecutive results: at 3,
        // one negative result gives -1 and a 50 ms delay.
        if ((shift > 0 && backoffLevel < 0) || (shift < 0 && backoffLevel > 0)) {
            backoffLevel = 0;
        }
        backoffLevel += shift;
        // clamp the drift
        if (Math.abs(backoffLevel) > MAX_DRIFT) {
            // Keeps the level within -50 to 50.
            backoffLevel = shift <= 0 ? -50 : 50;
        }
    }

    // stores the new update time of users whose data did not change
    private void markUpdated(List<Long> uids, long timeMillis) {
        if (dao == null || uids == null || uids.isEmpty()) {
            return;
        }
        dao.updateTime(timeMillis, uids);
    }

    /**
     * Cancelling and posting the flush again restarts its delay each time, so uids touched in
     * quick succession go out in one request.
     */
    private void fetchDelayed(Long uid, long delay) {
        // touch entries, so trimEntries will return sane results
        workHandler.removeCallbacks(flushTask);
        touchEntry(uid);
        workHandler.postDelayed(flushTask, delay);
    }

    /**
     * interested in userid's brief info change
     */
    void addListener(@NonNull BriefUserInfoListener l, @androidx.annotation.Nullable Long userid_t) {
        Long userid = normalizeUid(userid_t);
        post(() -> {
            ArrayList<BriefUserInfoListener> ls = listeners.get(userid);
            if (ls == null) {
                ls = new ArrayList<>(4);
                listeners.put(userid, ls);
            }
            // A listener already registered for this uid is not added twice and triggers no
            // delivery or fetch.
            boolean contains = ls.contains(l);
            if (!contains) {
                ls.add(l);
            }
            // fetch when necessary
            if (!contains && isValidUid(userid)) {
                // Cached info is delivered at once. A stale profile, a placeholder or an unseen
                // uid also leads to a database or network fetch. Global listeners never trigger
                // one.
                CacheLookup lookup = lookup(userid);
                if (lookup.info != null) {
                    notifyListener(lookup.info, BriefUserInfoListener.FLAG_ALL, l);
                    // try to fetch from server
                    if (lookup.info.needUpdate()) {
                        fetchAfterBackoff(userid);
                    }
                } else if (lookup.found) {
                    // is empty placeholder
                    fetchAfterBackoff(userid);
                } else { // never seen
                    scheduleFetch(userid);
                }
            }
        });
    }

    void onUserModified(ModifyUserParam param) {
        // A null param maps to GLOBAL_UID, which isValidUid rejects, so nothing happens.
        Long userid = param == null ? GLOBAL_UID : param.userid;
        if (!isValidUid(userid)) {
            return;
        }
        post(() -> {
            CacheLookup lookup = lookup(userid);
            BriefUserInfo info = lookup.info;
            if (info != null) {
                int changed = UserInfoCache.applyParam(info, param);
                if (changed != 0) {
                    // changed
                    notifyListeners(lookup.info, changed, listeners.get(userid));
                    notifyListeners(lookup.info, changed, listeners.get(GLOBAL_UID));
                }
            } else {
                fetchAfterBackoff(userid);
            }
        });
    }

    void onUserUpdated(User user) {
        Long userid = user == null ? GLOBAL_UID : user.userid;
        if (!isValidUid(userid)) {
            return;
        }
        post(() -> {
            CacheLookup lookup = lookup(userid);
            BriefUserInfo info = lookup.info;
            if (info != null) {
                int changed = UserInfoCache.mergeUser(info, user);
                if (changed != 0) {
                    // changed
                    notifyListeners(lookup.info, changed, listeners.get(userid));
                    notifyListeners(lookup.info, changed, listeners.get(GLOBAL_UID));
                }
            } else {
                fetchAfterBackoff(userid);
            }
        });
    }

    BriefUserInfo getCachedUserInfo(Long userid) {
        BriefUserInfo briefUserInfo;
        // Callable from any thread; the placeholder and unseen uids both read as null.
        synchronized (cache) {
            briefUserInfo = cache.get(userid);
        }
        return briefUserInfo == null || briefUserInfo == EMPTY_INFO ? null : briefUserInfo;
    }

    /**
     * Until the dao is set, the database batch returns early and leaves pendingUids as they are;
     * setApi gates flushTask in the same way.
     */
    void setDao(BriefUserInfoDao dao) {
        this.dao = dao;
    }

    void setApi(ApiService service) {
        this.service = service;
    }

    private static class CacheEntry implements Comparable<CacheEntry> {
        Long uid;
        long timestamp;

        CacheEntry(Long uid) {
            this.uid = uid;
            this.refresh();
        }

        void refresh() {
            timestamp = System.currentTimeMillis();
        }

        @Override
        public int compareTo(@NonNull CacheEntry other) {
            long a = this.timestamp - other.timestamp;
            return a > 0 ? 1 : (a < 0 ? -1 : 0);
        }
    }

    private static class CacheLookup {
        BriefUserInfo info;
        boolean found;

        CacheLookup(BriefUserInfo info, boolean found) {
            this.info = info;
            this.found = found;
        }
    }

    private static final int INITIAL_CAPACITY = 16;
    private static final int MAX_ENTRIES = 40;
    private static final int TRIM_TO = 20;
    private static final BriefUserInfo EMPTY_INFO = BriefUserInfo.withUid(-1L);
    /**
     * Listener key for every user; isValidUid rejects it as a uid.
     */
    private static final Long GLOBAL_UID = 0L;
    private static final int MAX_DRIFT = 50;
    /**
     * Debounce window in milliseconds, which is also the backoff delay at level zero or above.
     */
    private static final long BATCH_DELAY_MS = 10;
}
