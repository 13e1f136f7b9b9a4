/*
 * Signs a guest in, seeds a post by another user in the stub store, and drives LikeManager through
 * several steps. It likes the post, likes it again, closes and reopens the user's database, then
 * unlikes it. Counts on the local Post are checked at once. The server side is awaited by polling
 * the seeded post's like set under the store's lock. The database close and open calls run on a
 * separate single-thread executor, and get() waits for each one.
 */
package com.welretra.radella.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytavik.welretra.protocol.model.Post;
import com.welretra.radella.ui.ShellTests;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Store;

/** A feed cell's like: counted on the post, sent to the server, kept in the user's database. */
@RunWith(RobolectricTestRunner.class)
public class LikeManagerTest {
    @Test
    public void aLikeReachesTheServerOnceAndIsReadBackWithTheUsersDatabase() throws Exception {
        Store.User me = ShellTests.signInGuest();
        Store store = ShellTests.server().store;
        Store.Post seeded = new Store.Post();
        synchronized (store) {
            seeded.id = store.id();
            // The poster is a fresh user from newUser, not the guest who likes the post.
            seeded.userId = store.newUser(0).id;
            seeded.createdAt = System.currentTimeMillis();
            store.posts.put(seeded.id, seeded);
        }
        Post post = new Post();
        post.postId = seeded.id;
        post.posterUserId = seeded.userId;
        LikeManager likes = LikeManager.getInstance();

        assertTrue(likes.tryLikePost(post));
        // The second call returns false and the count stays at 1.
        assertFalse("a second like changes nothing", likes.tryLikePost(post));
        assertEquals(1, post.likeCount);
        ShellTests.waitFor(() -> {
            synchronized (store) {
                return seeded.likes.contains(me.id);
            }
        });

        // the user's database opens again (next start): the like is read back from it
        Executors.newSingleThreadExecutor().submit(() -> {
            DbManager.notifyBeforeClose(me.id);
        }).get();
        // Right after the close, isPostLiked reports false, so the liked state is not answered
        // from memory past the close.
        assertFalse(likes.isPostLiked(post));
        // The reopen is repeated inside the wait, on a new executor each pass, until the like is
        // read back from the database.
        ShellTests.waitFor(() -> {
            try {
                Executors.newSingleThreadExecutor().submit(() -> DbManager.notifyAfterOpen(me.id)).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return likes.isPostLiked(post);
        });

        // Unlike returns true and brings the count from 1 back to 0.
        assertTrue(likes.unlikePost(post));
        assertEquals(0, post.likeCount);
        ShellTests.waitFor(() -> {
            synchronized (store) {
                return !seeded.likes.contains(me.id);
            }
        });
    }
}
