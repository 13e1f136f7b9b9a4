/*
 * Checks the Facebook share screen end to end. The first test signs a guest in and hands a post
 * over through the static sharePost call before the screen starts. It then feeds the screen a
 * successful dialog result until the screen finishes, and polls the user database off the main
 * thread until the post's shared row appears. The second test starts the screen with nothing
 * handed over and expects it to close at once with a toast.
 */
package com.welretra.radella.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.Sharer;
import com.sytavik.welretra.db.SharedPostEntity;
import com.sytavik.welretra.protocol.model.Post;
import com.welretra.radella.cache.DbManager;
import com.welretra.radella.ui.ShellTests;
import com.welretra.radella.ui.post.FeedTestSupport;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareActivityTest {
    @Test
    public void aSharedPostIsRecordedForFacebookOnceShared() throws Exception {
        ShellTests.signInGuest();
        Post post = new Post();
        // Store changes are made under the store's lock, the same lock every later store check in
        // these tests takes.
        synchronized (ShellTests.server().store) {
            Store.User author = ShellTests.server().store.newUser(0);
            post.posterUserId = author.id;
        }
        // This fixed id is queried again from the database below, so both places must change
        // together.
        post.postId = 7_700_001L;
        // as the post's share sheet opens it
        FacebookShareActivity.sharePost(post);
        FacebookShareActivity screen = FeedTestSupport.startedActivity(FacebookShareActivity.class);
        // the link needs the remote config; then the dialog waits for Facebook's answer
        ShellTests.waitFor(() -> {
            // The result is sent again on every poll until the screen is finishing, so a delivery
            // that comes before the screen is ready is just retried.
            screen.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra(Sharer.EXTRA_POST_ID, "fb1"));
            return screen.isFinishing();
        });
        assertEquals("Done. Thank you.", ShadowToast.getTextOfLatestToast());

        // A one-element array lets the polling lambda hand the found row out to the asserts.
        SharedPostEntity[] stored = new SharedPostEntity[1];
        ShellTests.waitFor(() -> {
            try {
                // Each poll runs the DAO query on a new single-thread executor and blocks on
                // get(), keeping the database call off the test thread. A failure is rethrown as
                // an AssertionError, so the test stops instead of polling on.
                stored[0] = Executors.newSingleThreadExecutor()
                        .submit(() -> DbManager.getUserDb().sharedPostDao().query(7_700_001L)).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return stored[0] != null;
        });
        // Facebook's bit of the post's shared channels
        assertEquals(4, stored[0].sharedFlag);
    }

    @Test
    public void nothingToShareClosesTheScreen() {
        // setup() alone brings the screen to its end here; only the toast's presence is checked,
        // not its text.
        FacebookShareActivity screen = org.robolectric.Robolectric.buildActivity(FacebookShareActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
