/*
 * Checks that the favourites screen lists a post the user keeps. A post by another freshly created
 * user is written into the stub store and added to the guest's favourites. The screen is opened
 * and made visible, and the test polls until the post's text is drawn.
 */
package com.welretra.radella.ui.setting;

import android.content.Intent;
import android.view.View;

import com.welretra.radella.ui.ShellTests;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** The Mine tab's favourites: the posts the user keeps are listed on the first tab. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
    @Test
    public void aKeptPostIsListed() {
        Store.User me = ShellTests.signInGuest();
        Store store = ShellTests.server().store;
        // The post is written straight into the store, and the store's lock covers the id, the
        // author and the favourite together.
        Store.Post post = new Store.Post();
        synchronized (store) {
            post.id = store.id();
            post.userId = store.newUser(0).id;
            // Putting the id in the content makes the text unique, so a match cannot come from
            // another post.
            post.content = "kept " + post.id;
            store.posts.put(post.id, post);
            me.favoritePosts.add(post.id);
        }
        // `visible()` attaches the window, so the view tree below can be measured and searched.
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavoritesActivity.class)).setup().visible().get();
        ShellTests.waitFor(() -> shows(activity.getWindow().getDecorView(), post.content));
    }

    /**
     * Measures and lays out the whole window at 1080 by 1920 on each poll, so rows bound since the
     * last poll are drawn before the text is searched.
     */
    private static boolean shows(View view, String text) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return FeedTestSupport.shows(view, text);
    }
}
