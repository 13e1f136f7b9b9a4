/*
 * Holds up to 500 posts in memory in LRU order, keyed by post id, each paired with the time it was
 * stored. Reads can require a maximum age in seconds, where 0 accepts any age. mergePost folds
 * newly fetched posts into the cached instance so callers share one object per id, then applies
 * the PostFixer corrections to it.
 */
package com.welretra.radella.cache;

import android.util.LruCache;
import android.util.Pair;

import com.sytavik.welretra.protocol.model.Post;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 在内存中LruCache帖子
 */
public class PostCache {
    private static PostCache instance = new PostCache();
    private LruCache<Long, Pair<Post, Long>> cache;
    /**
     * LruCache counts entries by default, so this is a count of posts, not bytes.
     */
    private Integer capacity = 500;

    private PostCache() {
        cache = new LruCache<>(capacity);
    }

    public static PostCache getInstance() {
        return instance;
    }

    public Observable<List<Post>> getPosts(List<Long> postIds) {
        return getPostsWithMaxAge(postIds, 0);
    }

    public Observable<List<Post>> getPostsWithMaxAge(final List<Long> postIds, final long maxAgeSecs) {
        return Observable.create(new ObservableOnSubscribe<List<Post>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Post>> emitter) {
                // Missing or stale ids are skipped, so the result can be shorter than postIds and
                // follows its order; the lookup repeats on each subscription.
                ArrayList<Post> posts = new ArrayList<>();
                for (Long postId : postIds) {
                    Post post = getPostIfFresh(postId, maxAgeSecs);
                    if (post != null) {
                        posts.add(post);
                    }
                }
                emitter.onNext(posts);
                emitter.onComplete();
            }
        });
    }


    public Post getPost(Long postId) {
        return getPostIfFresh(postId, 0);
    }

    public void putPost(Post post) {
        // Stores the put time; putting again refreshes the age and marks the post most recently
        // used.
        cache.put(post.postId, new Pair<Post, Long>(post, System.currentTimeMillis()));
    }

    /**
     * When cached and readOnly is false, the cached post takes other's fields and is stored again
     * with a new timestamp; with readOnly true it is returned unchanged. When not cached, other
     * itself is stored. getPost ignores age, so even an old entry is merged into.
     */
    public Post mergePost(Post other, boolean readOnly) {
        Post cached = getPost(other.postId);
        Post merged;

        if (cached != null) {
            if (!readOnly) {
                cached.copy(other);
                putPost(cached);
            }
            merged = cached;
        } else {
            merged = other;
            putPost(other);
        }

        // The fixers change the returned object, which is the cached instance, so their changes
        // stay in the cache.
        PostFixer.restoreLikeCount(merged);
        PostFixer.clearMismatchedLocation(merged);

        return merged;
    }

    /**
     * @param maxAge in second
     */
    public Post getPostIfFresh(Long postId, long maxAge) {
        Pair<Post, Long> pair = cache.get(postId);
        if (pair != null) {
            // no ttl
            boolean fresh = true;
            if (maxAge > 0) {
                long now = System.currentTimeMillis();
                // if now-pair.second <= maxAge，it's fresh
                long ageSeconds = (now - pair.second) / 1000L;
                fresh = ageSeconds <= maxAge;
            }
            return fresh ? pair.first : null;
        } else {
            return null;
        }
    }
}
