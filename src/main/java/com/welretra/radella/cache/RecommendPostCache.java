/*
 * Paged loader for the recommended post feed, set to either video or picture posts by its factory
 * methods. Each remote fetch gets a list of post ids from the server and removes ids read in the
 * last 15 days and ids from blocked users. The loader then resolves the ids to posts from the
 * common database through a batch source and removes posts whose poster is blocked. The ids shown
 * on a page are saved to per-user SharedPreferences as the cold-start list. Read post ids are
 * collected in a set and written to the user database in batches. The first refreshFromRemote goes
 * through the base refresh; later refreshes and every loadMore request the next page, and loadMore
 * first marks the previous page as read.
 */
package com.welretra.radella.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import app.network.api.ApiClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.db.PostDao;
import com.sytavik.welretra.db.PostReadEntity;
import com.sytavik.welretra.db.UserDb;
import com.sytavik.welretra.lib.flags.AppFlags;
import com.sytavik.welretra.lib.util.FileLogger;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostContent;
import com.sytavik.welretra.protocol.model.PostIdentifier;
import com.sytavik.welretra.protocol.model.RecommendPostParam;
import com.welretra.radella.common.RxCompose;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class RecommendPostCache extends PagedLoader<PostIdentifier, Post> {

    /**
     * Only feedType selects which request parameters createRequestParam builds.
     */
    private static int videoType = 1;
    private static int pictureType = 0;
    private int feedType = videoType;

    /**
     * Ids of the page resolved last. markPendingPostsRead treats them as read when loadMore asks
     * for the next page.
     */
    private List<PostIdentifier> postIds;
    /**
     * Stays 0 until the first server response. refreshFromRemote uses this to tell the first
     * refresh from later ones, and refreshIfStale compares against it with a 600000 ms (10 minute)
     * window.
     */
    private long lastFetchTime = 0;
    private long refreshIntervalMs = 1000 * 60 * 10;
    /**
     * Starts at 0, so the two-minute test in flushReadRecords passes on the first unforced flush
     * that has pending ids.
     */
    private long lastReadWriteTime;

    /**
     * A set, so an id marked read more than once is written once.
     */
    private HashSet<Long> pendingReadIds = new HashSet<>();
    /**
     * Set by the factory methods. getPrefsName adds the user id, so each user has their own saved
     * list.
     */
    protected String prefsName = "";
    protected String prefsKey = "";
    private String cacheKeyName = "Cache";
    private boolean debugLogging = false;
    /**
     * Static, so all instances share one log file. setLogging replaces it.
     */
    private static FileLogger logger;

    protected RecommendPostCache() {
        // While the flag is enabled, each new instance reopens the shared log through setLogging.
        super(5);
        if (AppFlags.getInstance().isEnabled())
            setLogging(AppFlags.getInstance().isEnabled());
    }

    private void setPostIds(List<PostIdentifier> postIds) {
        this.postIds = postIds;
    }

    private boolean containsCacheKey(List<BatchLoader.BatchSource<Long, Post>> pendingFetches) {

        for (BatchLoader.BatchSource<Long, Post> e : pendingFetches) {
            if (e.getName().equals(cacheKeyName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only tells RecommendTracker that the id list has expired. No fetch is started here.
     */
    private void refreshIfStale() {

        long timeGap = System.currentTimeMillis() - lastFetchTime;
        if (timeGap > refreshIntervalMs) {
            if (isLogging())
                logger.write("over time, we'll fetch id list from net");
            RecommendTracker.onIdListExpired();
        }
    }

    /**
     * Resolves ids on the io scheduler by reading posts from the common database. The posts are
     * then merged with PostRepository's cache, with true passed as its flag.
     */
    private BatchLoader.BatchSource<Long, Post> createCacheLoader() {
        return new BatchLoader.BatchSource<Long, Post>(cacheKeyName) {

            @Override
            public Observable<List<Post>> fetch(final List<Long> ids) {

                return Observable.fromCallable(new Callable<List<Post>>() {
                    @Override
                    public List<Post> call() {

                        PostDao postDao = DbManager.getCommonDb().postDao();
                        return PostDbWriter.loadPostsByIds(postDao, ids);
                    }
                }).subscribeOn(Schedulers.io()).map(new Function<List<Post>, List<Post>>() {
                    @Override
                    public List<Post> apply(List<Post> posts) {
                        return PostRepository.mergePostsWithCache(posts, true);
                    }
                });
            }
        };
    }

    public static String getLogPath() {
        if (logger != null)
            return logger.getPath();
        else
            return null;
    }

    // Ids of posts read within the last 15 days
    private List<Long> loadReadIds() {

        List<Long> list = new ArrayList<>();
        UserDb udb = DbManager.getUserDb();
        if (udb.isOpen()) {

            // 1000*60*60*24*15 = 1,296,000,000 ms, so the cutoff is 15 days before now.
            long todayStartTime = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 15L;
            // The returned ids are later searched with Collections.binarySearch, which only gives
            // correct results on an ascending list. A closed user database yields an empty list.
            List<Long> readPostIds = udb.postReadDao().fetchAll(todayStartTime, 100000L);

            if (readPostIds != null)
                list.addAll(readPostIds);
        }
        return list;
    }

    private String getPrefsName() {
        // Example: prefsName "RecommendPost" and user 42 give "RecommendPost_user_42".
        return prefsName + "_user_" + DbManager.getUserId();
    }

    /**
     * Only adds the last page's ids to the pending set. The write happens later in
     * flushReadRecords.
     */
    private void markPendingPostsRead() {

        if (this.postIds == null)
            return;

        List<PostIdentifier> pendingRead = new ArrayList<>(this.postIds);
        for (PostIdentifier e : pendingRead) {
            pendingReadIds.add(e.postid);
        }

        if (isLogging())
            logger.write("mark these as read:(" + pendingReadIds.size() + ") " + pendingReadIds);
    }

    private void prepareRequest() {
        // The forced flush queues the pending read ids for writing, and the staleness check
        // follows.
        flushReadRecords(true);
        refreshIfStale();
    }

    public static RecommendPostCache createPictureCache() {
        RecommendPostCache cache = new RecommendPostCache();
        cache.prefsName = "RecommendPicturePost";
        cache.prefsKey = "RecommendPicturePostID";
        cache.feedType = RecommendPostCache.pictureType;
        cache.debugLogging = false;
        return cache;
    }

    /**
     * Differs from the picture cache only in prefs names, feed type and the debugLogging switch.
     */
    public static RecommendPostCache createVideoCache() {
        RecommendPostCache cache = new RecommendPostCache();
        cache.prefsName = "RecommendPost";
        cache.prefsKey = "RecommendPostID";
        cache.feedType = RecommendPostCache.videoType;
        cache.debugLogging = true;
        return cache;
    }

    private boolean isLogging() {
        // All three must hold: this instance logs, a file is open, and the app flag is still
        // enabled.
        return debugLogging && logger != null && AppFlags.getInstance().isEnabled();
    }

    private void trackFinishedRecommend() {
        trackEvent("帖子", "看完推荐贴");
    }

    private void trackNoNewRecommend() {
        trackEvent("帖子", "无新推荐贴");
    }

    @Override
    public Observable<Page<Post>> loadMore() {
        // Each explicit loadMore treats the page shown so far as read.
        return loadNextPage(true);
    }

    @Override
    public Observable<Page<Post>> refreshFromRemote() {

        // Only before the first server response does a refresh go through the base refresh. After
        // that, a refresh requests the next page without marking the current one read.
        if (lastFetchTime == 0) {
            if (isLogging())
                logger.write("this is a refresh request");
            prepareRequest();
            return super.refreshFromRemote();
        } else {
            return loadNextPage(false);
        }
    }

    protected RecommendPostParam createRequestParam() {

        if (feedType == RecommendPostCache.videoType)
            return RecommendPostParam.recommendVideoPostParam();
        else
            return RecommendPostParam.recommendPicturePostParam();
    }

    public static void setLogging(boolean log) {

        // Any open log is closed with an end line before a new one is opened. Passing false
        // therefore just stops logging.
        if (logger != null) {
            logger.write("end at " + new Date());
            logger.close();
            logger = null;
        }

        if (!log)
            return;

        // The log file is named with the user id and placed in the external cache directory.
        String file = DbManager.getComponent().getApplicationContext().getExternalCacheDir() + "/RecommendPostFactory_" + DbManager.getUserId() + ".log";
        logger = FileLogger.forFile(file);
        logger.write("start at " + new Date());
    }

    private Observable<Page<Post>> loadNextPage(boolean changeLastPage2Read) {

        if (isLogging())
            logger.write("request next page with mark last page readable " + changeLastPage2Read);

        // When true, the ids of the current page are added to the pending read set before the
        // forced flush in prepareRequest.
        if (changeLastPage2Read)
            markPendingPostsRead();
        prepareRequest();
        return super.loadMore();
    }

    private void saveIdsToPrefs(final List<PostIdentifier> list) {

        // Stores the ids as a JSON array with commit on a DbManager task. Any failure is printed
        // and the previous list stays.
        DbManager.runTask(new Runnable() {
            @Override
            public void run() {

                try {

                    SharedPreferences sp = DbManager.getComponent().getApplicationContext()
                            .getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);

                    SharedPreferences.Editor spe = sp.edit();
                    spe.putString(prefsKey, new Gson().toJson(list));
                    spe.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, false);
    }

    @Override
    public RemoteSource<List<PostIdentifier>> createRemoteSource() {

        return new RemoteSource<List<PostIdentifier>>() {

            @Override
            public Observable<List<PostIdentifier>> fetch() {

                // Each request, success and failure is counted as an analytics event.
                AnalyticsLogger.logEvent(null, "接口统计", "推荐贴接口", "总请求数", 1L);
                return ApiClient.getService().fetchRecommendPostIds(RecommendPostCache.this.createRequestParam())
                        .compose(RxCompose.<List<PostIdentifier>>unwrapResponse(false))
                        .doOnNext(new Consumer<List<PostIdentifier>>() {
                            @Override
                            public void accept(List<PostIdentifier> posts) throws Exception {
                                AnalyticsLogger.logEvent(null, "接口统计", "推荐贴接口", "接口处理成功数", 1L);
                            }
                        })
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                AnalyticsLogger.logEvent(null, "接口统计", "推荐贴接口", "接口处理失败数", 1L);
                            }
                        })
                        .map(new Function<List<PostIdentifier>, List<PostIdentifier>>() {
                            @Override
                            public List<PostIdentifier> apply(List<PostIdentifier> postIdentifiers) {

                                // Set on every response, including an empty one, so the staleness
                                // window restarts from here.
                                lastFetchTime = System.currentTimeMillis();

                                int size = postIdentifiers.size();
                                if (isLogging())
                                    logger.write("fetch result from net:(" + postIdentifiers.size() + ") " + String.valueOf(postIdentifiers));

                                if (size > 0) {

                                    // A copy of the full list is kept before filtering so it can
                                    // be returned when filtering leaves nothing.
                                    List<PostIdentifier> result =
                                            new ArrayList<PostIdentifier>(postIdentifiers);

                                    List<Long> list = RecommendPostCache.this.loadReadIds();
                                    if (isLogging())
                                        logger.write("fetch read post from db:(" + list.size() + ") " + list);

                                    // Drop posts that were already read
                                    for (size = size - 1; size >= 0; size--) {

                                        if (Collections.binarySearch(list, postIdentifiers.get(size).postid) >= 0) {
                                            postIdentifiers.remove(size);
                                        }
                                    }

                                    if (isLogging())
                                        logger.write("after filter:(" + postIdentifiers.size() + ") " + String.valueOf(postIdentifiers));

                                    // Everything was read: fall back to the unfiltered list
                                    if (postIdentifiers.size() == 0) {
                                        RecommendPostCache.this.trackNoNewRecommend();
                                        return result;
                                    }
                                } else {
                                    // An empty response passes on unchanged as an empty list.
                                    Log.d("PostRecommend", "post null");
                                }

                                return postIdentifiers;
                            }
                        })

                        .flatMap(new Function<List<PostIdentifier>, Observable<List<PostIdentifier>>>() {
                            @Override
                            public Observable<List<PostIdentifier>> apply(List<PostIdentifier> ids) {
                                // The id list then goes through BlockManager's block filter before
                                // the pipeline ends.
                                return BlockManager.getInstance().filterBlockedPosts(ids);
                            }
                        })
                        .doOnNext(new Consumer<List<PostIdentifier>>() {
                            @Override
                            public void accept(List<PostIdentifier> postIdentifiers) {

                                if (isLogging())
                                    logger.write("at last we get:(" + postIdentifiers.size() + ") " + postIdentifiers);
                            }
                        });
            }
        };
    }

    @Override
    public List<Post> convert(List<PostIdentifier> list, Map<Long, Post> posts) {

        if (isLogging())
            logger.write("try to transform result(" + list.size() + ") " + String.valueOf(list));

        List<Post> result = new ArrayList<Post>();
        for (PostIdentifier id : list) {

            Post p = posts.get(id.getPostId());
            if (p != null
                    && !BlockManager.getInstance().isBlocked(p.getPosterId())) {
                result.add(p);
            }
        }

        if (isLogging()) {

            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for (Post p : result)
                sb.append(p.postId + ",");
            sb.append("]");

            logger.write("after trans (" + result.size() + ") " + sb.toString());
        }

        return result;
    }

    public void onContentLoaded(List<PostContent> list) {
        // Content goes through PostAdInserter's filter first, so only the posts it returns are
        // saved.
        List<Post> posts = com.welretra.radella.ad.PostAdInserter.filterPosts(list);
        onPostsLoaded(posts);
    }

    // Writes pending read ids when forced, when 20 are pending or after two minutes
    private void flushReadRecords(boolean force) {

        if (isLogging())
            logger.write("try to write record");

        // Nothing pending means nothing to write, and lastReadWriteTime is left unchanged.
        if (pendingReadIds.size() == 0)
            return;
        // Example: 5 pending ids and a last write 3 minutes ago means write now; 5 ids and 1
        // minute means wait; 20 ids always means write.
        if (!(force || (pendingReadIds.size() >= 20) || System.currentTimeMillis() - lastReadWriteTime > 1000 * 60 * 2)) {
            return;
        }

        // The rows are built from a copy on the calling thread, so clearing pendingReadIds below
        // does not affect the queued write.
        final List<PostReadEntity> read = new ArrayList<>();
        HashSet<Long> postSet = new HashSet<>(pendingReadIds);

        for (Long e : postSet) {
            PostReadEntity pr = new PostReadEntity();
            pr.postid = e;
            read.add(pr);
        }

        if (isLogging())
            logger.write("will write read record(" + postSet.size() + ") " + postSet);

        DbManager.runTask(new Runnable() {
            @Override
            public void run() {
                UserDb udb = DbManager.getUserDb();
                // The write is skipped when the user database is closed when the task runs. The
                // pending set is cleared either way.
                if (udb.isOpen())
                    udb.postReadDao().insert(read);
            }
        }, false);

        lastReadWriteTime = System.currentTimeMillis();
        pendingReadIds.clear();
    }

    public void onPostsLoaded(List<Post> list) {

        // A null or empty list leaves both the saved id list and the read records unchanged.
        if (list == null || list.isEmpty())
            return;

        List<Post> posts = new ArrayList<Post>(list);

        List<PostIdentifier> ids = new ArrayList<>();
        for (Post e : posts) {
            PostIdentifier id = new PostIdentifier();
            id.postid = e.postId;
            ids.add(id);
        }

        // Overwrites the saved cold-start id list with this page's ids and caches the posts in the
        // common database.
        saveIdsToPrefs(ids);
        PostDbWriter.savePostsAsync(DbManager.getCommonDb().postDao(), posts, false);
        flushReadRecords(true);
    }

    /**
     * Reads the ids saved by saveIdsToPrefs, with "[]" when none were saved, and removes blocked
     * posts. Any exception gives an empty list.
     */
    @NonNull
    @Override
    protected List<PostIdentifier> loadCached() {

        try {
            SharedPreferences sp = DbManager.getComponent().getApplicationContext()
                    .getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);

            Type type = new TypeToken<List<PostIdentifier>>() {
            }.getType();
            List<PostIdentifier> list = new Gson().fromJson(sp.getString(prefsKey, "[]"), type);

            List<PostIdentifier> result = BlockManager.getInstance().removeBlockedPosts(list);
            if (isLogging())
                logger.write("load  cached request " + result);

            return result;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    @Override
    protected List<BatchLoader.BatchSource<Long, Post>> getPendingFetches() {

        final List<BatchLoader.BatchSource<Long, Post>> fetches = new ArrayList<>();
        fetches.add(createCacheLoader());
        return fetches;
    }

    @Override
    protected void onPageResolved(List<PostIdentifier> postIds, Page<Post> page,
                                  List<BatchLoader.BatchSource<Long, Post>> sources) {

        // When the cache source is not among the sources, RecommendTracker decides whether to send
        // the "finished recommended posts" analytics event.
        if (!containsCacheKey(sources)) {
            if (RecommendTracker.shouldTrackFinished())
                trackFinishedRecommend();
        }

        List<Long> dirty = new ArrayList<>();
        // Ids are checked one by one only when the counts differ. Example: ids [1, 2, 3] with
        // posts [1, 3] give dirty [2].
        if (postIds.size() != page.items.size()) {

            for (PostIdentifier e : postIds) {

                boolean post_not_exist = true;
                for (Post post : page.items) {

                    if (post.postId == e.postid) {
                        post_not_exist = false;
                        break;
                    }
                }

                if (post_not_exist)
                    dirty.add(e.postid);
            }
        }

        // Ids without a loaded post are marked read so they are not requested again
        if (dirty.size() != 0) {

            if (isLogging())
                logger.write("record not exist post(" + dirty.size() + ") " + dirty);
            markMissingAsRead(dirty);
        }

        // Stores this page's ids before the base class handles the page, so the next loadMore
        // marks them as read.
        setPostIds(postIds);
        super.onPageResolved(postIds, page, sources);
    }

    /**
     * Adds the ids to the pending set and writes them only if flushReadRecords' count or time
     * threshold is met.
     */
    public void markMissingAsRead(List<Long> ids) {

        if (ids == null || ids.size() == 0)
            return;

        this.pendingReadIds.addAll(ids);
        flushReadRecords(false);
    }

    private void trackEvent(String category, String action) {
        // Every tracked event gets an empty label and a value of 1.
        AnalyticsLogger.logEvent(null, category, action, "", 1L);
    }

    public void markRead(long postId) {

        pendingReadIds.add(postId);
        flushReadRecords(false);
    }
}
