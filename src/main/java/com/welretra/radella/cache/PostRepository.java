/*
 * Loads posts by id through one shared BatchLoader, each call naming an ordered list of sources: a
 * memory source returning cached posts at most five minutes old, a network source that fetches by
 * ids and merges the result into PostCache, and a database source reading the common database. The
 * loader and sources are built on first use and kept in static fields. The loading paths pass
 * their posts through mergePostsWithCache, so callers get the cached instance for each post id.
 */
package com.welretra.radella.cache;

import app.network.api.ApiClient;

import com.sytavik.welretra.db.PostEntity;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostIdsParam;
import com.welretra.radella.common.RxCompose;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PostRepository {
    /**
     * 300 seconds, passed as maxAgeSecs to the memory source.
     */
    private static final long MEMORY_TTL_SECONDS = 5 * 60;

    private static final boolean ENABLED = false;

    /**
     * Built on first getPostLoader call; keyOf maps each returned post back to the id it was
     * requested by.
     */
    private static BatchLoader<Long, Post> postLoader;

    private static BatchLoader.BatchSource<Long, Post> databaseSource;
    private static BatchLoader.BatchSource<Long, Post> memorySource;
    private static BatchLoader.BatchSource<Long, Post> networkSource;

    /**
     * Writes on the calling thread.
     */
    static void saveToDb(List<Post> posts) {
        insertIntoDatabase(posts);
    }

    public static Observable<List<Post>> loadFromMemory(List<Long> postIds) {
        // subscribeOn(io) makes the source lookups start on the io scheduler instead of the
        // subscriber's thread.
        return getPostLoader().loadList(postIds, getMemorySourceList()).subscribeOn(Schedulers.io());
    }

    public static Observable<List<Post>> loadFromMemoryAndNetwork(List<Long> postIds) {
        return getPostLoader().loadList(postIds, getMemoryAndNetworkSourceList()).subscribeOn(Schedulers.io());
    }

    /**
     * The final merge uses readOnly false, so cached posts take the fetched fields and their
     * timestamps are refreshed.
     */
    public static Observable<List<Post>> loadFromNetwork(List<Long> postIds) {
        return getPostLoader().loadList(postIds, getNetworkSourceList())
                .map(new Function<List<Post>, List<Post>>() {
                    @Override
                    public List<Post> apply(List<Post> posts) {
                        return mergePostsWithCache(posts, false);
                    }
                }).subscribeOn(Schedulers.io());
    }

    private static BatchLoader.BatchSource<Long, Post> getNetworkSource() {
        if (networkSource == null) {
            networkSource = new BatchLoader.BatchSource<Long, Post>("network") {
                @Override
                public Observable<List<Post>> fetch(final List<Long> postIds) {
                    // createFullTransformer(false, false) overwrites cached copies with server
                    // data and writes nothing to the database.
                    return ApiClient.getService().fetchPostsByIds(PostIdsParam.withList(postIds))
                            .compose(RxCompose.<List<Post>>unwrapResponse(false))
                            .compose(PostRepository.createFullTransformer(false, false));
                }
            };
        }
        return networkSource;
    }

    protected static BatchLoader<Long, Post> getPostLoader() {
        if (postLoader == null) {
            postLoader = new BatchLoader<Long, Post>() {
                @Override
                public Long keyOf(Post post) {
                    return post.getPostId();
                }
            };
        }
        return postLoader;
    }

    private static List<BatchLoader.BatchSource<Long, Post>> getNetworkSourceList() {
        List<BatchLoader.BatchSource<Long, Post>> list = new ArrayList<>();
        list.add(getNetworkSource());
        return list;
    }

    /**
     * The public form never saves to the database.
     */
    public static ObservableTransformer<List<Post>, List<Post>> createTransformer(final boolean readOnly) {
        return createFullTransformer(readOnly, false);
    }

    private static ObservableTransformer<List<Post>, List<Post>> createFullTransformer(final boolean readOnly,
                                                                                       final boolean save) {
        return new ObservableTransformer<List<Post>, List<Post>>() {
            @Override
            public ObservableSource<List<Post>> apply(Observable<List<Post>> upstream) {
                return upstream.map(new Function<List<Post>, List<Post>>() {
                    @Override
                    public List<Post> apply(List<Post> posts) {
                        // With save true the merged posts are also written to the common database
                        // inside this map, on whichever thread emits.
                        List<Post> merged = mergePostsWithCache(posts, readOnly);
                        if (save) {
                            saveToDb(merged);
                        }
                        return merged;
                    }
                });
            }
        };
    }

    public static List<BatchLoader.BatchSource<Long, Post>> getMemorySourceList() {
        List<BatchLoader.BatchSource<Long, Post>> list = new ArrayList<>();
        list.add(getMemorySource());
        return list;
    }

    private static BatchLoader.BatchSource<Long, Post> getDatabaseSource() {
        if (databaseSource == null) {
            databaseSource = new BatchLoader.BatchSource<Long, Post>("database") {
                @Override
                public Observable<List<Post>> fetch(final List<Long> postIds) {
                    return Observable.fromCallable(new Callable<List<Post>>() {
                        @Override
                        public List<Post> call() {
                            // Ids with no row are simply absent from the result. Merging with
                            // readOnly true means an already cached instance wins over the stored
                            // row, while rows not yet cached are put into the cache.
                            List<PostEntity> entities = DbManager.getCommonDb().postDao().queryBy(postIds);
                            List<Post> posts = new ArrayList<>();
                            for (PostEntity entity : entities) {
                                posts.add(Post.from(entity));
                            }
                            return mergePostsWithCache(posts, true);
                        }
                    }).subscribeOn(Schedulers.io());
                }
            };
        }
        return databaseSource;
    }

    public static List<BatchLoader.BatchSource<Long, Post>> getMemoryAndNetworkSourceList() {
        // getMemorySourceList returns a new list each call, so appending here leaves other
        // callers' lists alone; memory is listed before network.
        List<BatchLoader.BatchSource<Long, Post>> list = getMemorySourceList();
        list.add(getNetworkSource());
        return list;
    }

    private static BatchLoader.BatchSource<Long, Post> getMemorySource() {
        if (memorySource == null) {
            memorySource = new BatchLoader.BatchSource<Long, Post>("memory") {
                @Override
                public Observable<List<Post>> fetch(List<Long> postIds) {
                    // getPostsWithMaxAge reads the cache synchronously when subscribed.
                    return PostCache.getInstance().getPostsWithMaxAge(postIds, MEMORY_TTL_SECONDS);
                }
            };
        }
        return memorySource;
    }

    /**
     * Converts every post and inserts them in one dao call on the calling thread.
     */
    private static void insertIntoDatabase(List<Post> posts) {
        List<PostEntity> entities = new ArrayList<>();
        for (Post post : posts) {
            entities.add(post.toEntity());
        }
        DbManager.getCommonDb().postDao().insert(entities);
    }

    /**
     * One output per input, in the same order; each element may be a different object from the
     * input when a cached instance already existed.
     */
    public static List<Post> mergePostsWithCache(List<Post> posts, boolean readOnly) {
        List<Post> merged = new ArrayList<>();
        for (Post post : posts) {
            merged.add(PostCache.getInstance().mergePost(post, readOnly));
        }
        return merged;
    }

    public static Post mergePostWithCache(Post post, boolean readOnly) {
        return PostCache.getInstance().mergePost(post, readOnly);
    }
}
