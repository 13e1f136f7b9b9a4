/*
 * Drives PostBrowserActivity against the test server's in-memory store. The first test signs in,
 * seeds a post, and opens the browser on it, then clicks like, share to followers, and favourite
 * in turn, polling the store until each change appears. Every store read goes through locked,
 * which holds the store's monitor while reading. The second test builds the browser with no post
 * extras and expects it to finish straight away.
 */
package com.welretra.radella.ui.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.PopupWindow;

import com.welretra.radella.R;

import com.welretra.radella.im.ImAppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** The post browser as a post's detail opens it: like, share to followers, favourite. */
@RunWith(ImAppRunner.class)
public class PostBrowserActivityTest {

    /**
     * Runs read while holding the store's monitor and returns its result, so these checks share
     * the lock that other code touching the store also takes.
     */
    private static <T> T locked(java.util.function.Supplier<T> read) {
        Store store = FeedTestSupport.server().store;
        synchronized (store) {
            return read.get();
        }
    }

    @Test
    public void likesSharesAndFavouritesThePost() {
        Store.User me = FeedTestSupport.signIn();
        Store.Post post = FeedTestSupport.seedPost("a quiet street");
        Application app = RuntimeEnvironment.getApplication();
        PostBrowserActivity browser = FeedTestSupport.openBrowser(post);
        // The like button is looked up only after it exists in the browser's view tree.
        FeedTestSupport.waitFor(() -> browser.findViewById(R.id.praise_btn) != null);

        browser.findViewById(R.id.praise_btn).performClick();
        FeedTestSupport.waitFor(() -> locked(() -> post.likes.contains(me.id)));

        browser.findViewById(R.id.share_btn).performClick();
        // The share menu is a PopupWindow, and the latest one the application has shown is the one
        // this click just opened.
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        View followers = share.getContentView().findViewById(R.id.followers_item);
        assertEquals(View.VISIBLE, followers.getVisibility());
        followers.performClick();
        FeedTestSupport.waitFor(() -> locked(() -> post.shares == 1));

        // After the second click the popup is fetched again rather than reusing share, so the
        // favourite item comes from the newly shown menu.
        browser.findViewById(R.id.share_btn).performClick();
        View favourite = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.favorite_item);
        assertEquals(View.VISIBLE, favourite.getVisibility());
        favourite.performClick();
        FeedTestSupport.waitFor(() -> locked(() -> me.favoritePosts.contains(post.id)));
        // Favouriting must leave the earlier like in place.
        assertTrue(locked(() -> post.likes.contains(me.id)));
    }

    @Test
    public void openedWithNoPostsTheBrowserCloses() {
        FeedTestSupport.signIn();
        // The activity is built with no intent extras, so there is no post for it to show.
        assertTrue(Robolectric.buildActivity(PostBrowserActivity.class).setup().get().isFinishing());
    }
}
