/*
 * Keeps the signed-in user's block state: a sorted in-memory list of blocked numeric user ids
 * mirrored into the per-user database table, a set of non-numeric blocked keys, and a table of
 * blocked posts used to filter post lists. The database listener callbacks load the id list when
 * the user database opens and empty it before it closes, while syncBlockedUsers replaces both list
 * and table from the server. blockUser, unblockUser and setBlocked change one entry in memory at
 * once, write the table through DbManager.runTask, and post the uid to the LiveData so observers
 * can refresh. Post filtering reads blocked post ids recorded within the last fifteen days.
 */
package com.welretra.radella.cache;

import androidx.lifecycle.LiveData;

import app.network.api.ApiClient;
import app.network.api.ApiSchedulers;
import app.link.HasPostId;

import com.sytavik.welretra.db.AppDataBase;
import com.sytavik.welretra.db.BlockedPostEntity;
import com.sytavik.welretra.db.BlockedUserDao;
import com.sytavik.welretra.db.BlockedUserEntity;
import com.sytavik.welretra.db.UserDb;
import com.sytavik.welretra.protocol.model.BlockUserParam;
import com.sytavik.welretra.protocol.model.ObjectActionEvent;
import com.sytavik.welretra.protocol.model.PageData;
import com.welretra.radella.common.EmptyObserver;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.common.SimpleObserver;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 用户list维护在内存中。
 * 帖子的block表。
 */
public class BlockManager implements AppDataBase.DataBaseStateListener {
    /**
     * Fifteen days in milliseconds: 15 * 24 * 60 * 60 = 1,296,000, then times 1000L gives
     * 1,296,000,000, computed in long arithmetic because the last factor is long.
     */
    private static final long RECENT_BLOCKED_POST_MILLIS = 15 * 24 * 60 * 60 * 1000L;
    /**
     * Created eagerly at class load; the static helpers at the end of the class all work on this
     * one instance.
     */
    private static BlockManager instance = new BlockManager();
    // 已经排序了，满足binary search条件
    private List<Long> blockedUserIds = new ArrayList<>();

    /**
     * Carries the uid of the latest block or unblock; postValue is used because the updates run on
     * network callbacks, and LiveData may deliver only the last of several quick posts.
     */
    private androidx.lifecycle.MutableLiveData<Long> blockedUserLiveData = new androidx.lifecycle.MutableLiveData<>();
    /** Set while a voice call screen is open. */
    public boolean inCall;
    /** Blocks of the other version's string ids (identities, roles) that are no number. */
    private final java.util.Set<String> blockedIds = new java.util.HashSet<>();

    public static BlockManager getInstance() {
        return instance;
    }

    /**
     * Only postId is set on the entity; the insert is handed to DbManager.runTask and nothing is
     * reported back to the caller.
     */
    private void insertBlockedPost(final long postId) {
        DbManager.runTask(new Runnable() {
            @Override
            public void run() {
                BlockedPostEntity entity = new BlockedPostEntity();
                entity.postId = postId;
                DbManager.getUserDb().blockedPostDao().insert(entity);
            }
        }, false);
    }

    private void insertBlockedUser(final long userId) {
        DbManager.runTask(new Runnable() {
            @Override
            public void run() {
                BlockedUserEntity entity = new BlockedUserEntity();
                entity.userId = userId;
                DbManager.getUserDb().blockedUserDao().insert(entity);
            }
        }, false);
    }

    /**
     * A new entity holding only userId is passed to delete; its other fields stay at their
     * defaults.
     */
    private void deleteBlockedUser(final long userId) {
        DbManager.runTask(new Runnable() {
            @Override
            public void run() {
                BlockedUserEntity entity = new BlockedUserEntity();
                entity.userId = userId;
                DbManager.getUserDb().blockedUserDao().delete(entity);
            }
        }, false);
    }

    /**
     * Reports the post block to the server on the io scheduler; EmptyObserver discards the result.
     */
    private void sendBlockPostEvent(long postId) {
        ObjectActionEvent event = ObjectActionEvent.blockPostEvent(postId);
        ApiClient.getService().logObjectAction(event)
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptyObserver());
    }


    public LiveData<Long> getBlockedUserLiveData() {
        return blockedUserLiveData;
    }

    /**
     * Binary search is valid only while blockedUserIds is ascending: updateBlockedList and
     * replaceBlockedUsers keep it so, and onAfterOpen relies on the dao returning ids in ascending
     * order.
     */
    public boolean isBlocked(long uid) {
        return Collections.binarySearch(blockedUserIds, uid) >= 0;
    }

    @Override
    public void onAfterOpen(long uid) {
        // A new list is filled and then swapped in with one assignment, so readers see the old or
        // the new list, never a half-built one. A null dao result gives an empty list; on an
        // exception the previous list stays.
        UserDb db = DbManager.getUserDb();
        try {
            List<Long> result = new ArrayList<>();
            List<Long> list = db.blockedUserDao().fetchAll();
            if (list != null) {
                result.addAll(list);
            }
            blockedUserIds = result;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBeforeClose(long uid) {
        // Assigning a new list instead of clearing leaves any list a reader already holds
        // unchanged.
        blockedUserIds = new ArrayList<>();
    }

    // 直接修改传入的有序list
    private void updateBlockedList(List<Long> list, long uid, boolean blocked) {
        // Example: list [3, 7, 9], uid 5, blocked true: binarySearch returns -(1) - 1 = -2, so the
        // insertion point is -(-2 + 1) = 1 and 5 lands between 3 and 7. A present id is never
        // added again and an absent one is not removed, so repeated calls are harmless.
        int index = Collections.binarySearch(list, uid);
        if (index >= 0 && !blocked) {
            // 之前有，需要删除
            list.remove(index);
        } else if (index < 0 && blocked) {
            // 之前没有，则添加
            list.add(-(index + 1), uid);
        }
    }

    /**
     * Nothing runs until subscribed; only after the server call succeeds and the response unwraps
     * does doOnNext update memory, database and LiveData, so a failed call changes no local state.
     */
    public io.reactivex.Observable<ApiSchedulers> blockUser(final long uid) {
        BlockUserParam param = BlockUserParam.blockUser(uid);
        return ApiClient.getService().blockUser(param)
                .compose(RxCompose.unwrapFileResponse())
                .doOnNext(new Consumer<ApiSchedulers>() {
                    @Override
                    public void accept(ApiSchedulers response) {
                        updateBlockedList(blockedUserIds, uid, true);
                        insertBlockedUser(uid);
                        blockedUserLiveData.postValue(uid);
                    }
                });
    }

    /**
     * Uses the same server endpoint as blockUser with an unblock parameter; on success the id is
     * removed from memory and the table.
     */
    public io.reactivex.Observable<ApiSchedulers> unblockUser(final long uid) {
        BlockUserParam param = BlockUserParam.unblockUser(uid);
        return ApiClient.getService().blockUser(param)
                .compose(RxCompose.unwrapFileResponse())
                .doOnNext(new Consumer<ApiSchedulers>() {
                    @Override
                    public void accept(ApiSchedulers response) {
                        updateBlockedList(blockedUserIds, uid, false);
                        deleteBlockedUser(uid);
                        blockedUserLiveData.postValue(uid);
                    }
                });
    }

    /**
     * Runs the query on the calling thread; containsId's binary search relies on the dao returning
     * these ids in ascending order.
     */
    public List<Long> getRecentBlockedPostIds() {
        long minCreateTime = System.currentTimeMillis() - RECENT_BLOCKED_POST_MILLIS;
        return DbManager.getUserDb().blockedPostDao().fetchAll(minCreateTime);
    }

    /**
     * Deferred: removeBlockedPosts, including its database query, runs at subscription on whatever
     * scheduler the caller picks, since no subscribeOn is applied here.
     */
    public <T extends HasPostId> io.reactivex.Observable<List<T>> filterBlockedPosts(final List<T> posts) {
        return io.reactivex.Observable.fromCallable(new Callable<List<T>>() {
            @Override
            public List<T> call() {
                return removeBlockedPosts(posts);
            }
        });
    }

    /**
     * Feeding each id through updateBlockedList sorts and de-duplicates, e.g. [9, 3, 9] becomes
     * [3, 9], so the entity list has exactly one row per id in memory. The table is cleared and
     * refilled in one task; null users leave both memory and table empty.
     */
    private void replaceBlockedUsers(final List<Long> users) {
        try {
            // 总是重建
            final List<BlockedUserEntity> entities = new ArrayList<>();

            if (users != null) {
                List<Long> list = new ArrayList<>();
                for (Long uid : users) {
                    updateBlockedList(list, uid, true);
                }
                // 用户和实体的数量要一致
                for (Long uid : list) {
                    BlockedUserEntity e = new BlockedUserEntity();
                    e.userId = uid;
                    entities.add(e);
                }
                blockedUserIds = list;
            } else {
                blockedUserIds = new ArrayList<>();
            }

            DbManager.runTask(new Runnable() {
                @Override
                public void run() {
                    BlockedUserDao db = DbManager.getUserDb().blockedUserDao();
                    db.deleteAll();
                    if (entities.size() != 0) {
                        db.insert(entities);
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A successful response replaces the whole local list and table; an error is only logged and
     * the local state stays as it was.
     */
    public void syncBlockedUsers() {
        ApiClient.getService().getBlockedUsers(ApiSchedulers.EMPTY)
                .compose(RxCompose.<PageData<Long>>unwrapResponse(false))
                .subscribe(new SimpleObserver<PageData<Long>>() {
                    @Override
                    public void onNext(PageData<Long> list) {
                        replaceBlockedUsers(list.list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * The query runs when subscribed. list.remove(postId) takes a Long, so it removes the first
     * equal element, not an index; e.g. [5, 8, 5] with 5 blocked visits 5 twice and ends as [8].
     */
    public io.reactivex.Observable<List<Long>> filterBlockedPostIds(final List<Long> postIds) {
        return io.reactivex.Observable.fromCallable(new Callable<List<Long>>() {
            @Override
            public List<Long> call() {
                List<Long> blockedPostIds = getRecentBlockedPostIds();
                List<Long> list = new ArrayList<>(postIds);
                for (Long postId : postIds) {
                    // TODO:一个一个判断，效率可能很低
                    if (containsId(postId, blockedPostIds)) {
                        list.remove(postId);
                    }
                }
                return list;
            }
        });
    }

    /**
     * The list must be ascending, or the binary search result is meaningless.
     */
    public boolean containsId(long postId, List<Long> list) {
        return Collections.binarySearch(list, postId) >= 0;
    }

    /**
     * Runs on the calling thread. With an empty block table the same list instance is returned;
     * otherwise a new list, where remove(p) drops the first element equal to p on each visit.
     */
    public <T extends HasPostId> List<T> removeBlockedPosts(List<T> posts) {
        List<Long> blockedPostIds = getRecentBlockedPostIds();
        if (blockedPostIds.size() == 0) {
            return posts;
        }

        List<T> list = new ArrayList<>(posts);
        for (T p : posts) {
            // TODO:一个一个判断，效率可能很低
            if (containsId(p.getPostId(), blockedPostIds)) {
                list.remove(p);
            }
        }
        return list;
    }

    /**
     * The local record and the server report run independently; neither waits for the other.
     */
    public void blockPost(long postId) {
        insertBlockedPost(postId);
        sendBlockPostEvent(postId);
    }

    /** The block list of the signed-in identity is read again from the server. */
    public static void load(String identityId) {
        // Delegates to syncBlockedUsers, which replaces the whole local block list with the
        // server's.
        getInstance().syncBlockedUsers();
    }

    /** A push said targetId's blocks changed (sourceId blocked or unblocked it): read them again. */
    public static void updateBlock(String targetId, String sourceId) {
        // Delegates to syncBlockedUsers, so the whole list is read again, not only this pair.
        getInstance().syncBlockedUsers();
    }

    /**
     * Records locally that the user (accountId; roleId: the identity when the block is kept per
     * identity) is blocked or not, after the server took it.
     */
    public static void setBlocked(String accountId, String roleId, boolean blocked) {
        // A numeric accountId goes into the sorted id list, table and LiveData, and roleId is not
        // used; a non-numeric one makes parseLong throw and is kept as a string key. Example:
        // ("42", "r1", true) blocks uid 42; ("abc", "r1", true) adds "abc/r1"; ("abc", null, true)
        // adds "abc".
        BlockManager manager = getInstance();
        String key = roleId == null ? accountId : accountId + "/" + roleId;
        try {
            long uid = Long.parseLong(accountId);
            manager.updateBlockedList(manager.blockedUserIds, uid, blocked);
            if (blocked) {
                manager.insertBlockedUser(uid);
            } else {
                manager.deleteBlockedUser(uid);
            }
            manager.blockedUserLiveData.postValue(uid);
        } catch (NumberFormatException e) {
            synchronized (manager.blockedIds) {
                if (blocked) {
                    manager.blockedIds.add(key);
                } else {
                    manager.blockedIds.remove(key);
                }
            }
        }
    }

    /**
     * Consults only the string key set, so the caller must pass the same key form setBlocked
     * built; numeric ids are checked by isBlocked(long).
     */
    public boolean isBlocked(String id) {
        synchronized (blockedIds) {
            return blockedIds.contains(id);
        }
    }
}
