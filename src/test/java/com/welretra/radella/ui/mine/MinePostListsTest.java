/*
 * Puts posts by the signed-in guest and by another user into the server's store, opens either my
 * posts or my favourites, and checks that the list holds exactly one row with the expected
 * content. onlyRow does the shared work. It finds the screen's first RecyclerView, waits for the
 * adapter to fill, forces a layout so rows exist, and reads the first row's text.
 */
package com.welretra.radella.ui.mine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** My posts and my favourites: each lists the posts the server holds for me, and no others. */
@RunWith(RobolectricTestRunner.class)
public class MinePostListsTest {
    private static Store.User someone() {
        synchronized (ShellTests.server().store) {
            // newUser is called under the store lock, as every other store access in these tests
            // is.
            return ShellTests.server().store.newUser(1);
        }
    }

    private static Store.Post post(Store.User by, String content) {
        Store store = ShellTests.server().store;
        synchronized (store) {
            Store.Post post = new Store.Post();
            // Each post takes the store's next id, which is also its key in store.posts.
            post.id = store.id();
            post.userId = by.id;
            post.content = content;
            post.createdAt = System.currentTimeMillis();
            store.posts.put(post.id, post);
            return post;
        }
    }

    /**
     * Depth-first search returning the first RecyclerView under view, or null when there is none.
     */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the screen and waits for its one row; the row's text. */
    private static String onlyRow(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        RecyclerView list = list(activity.getWindow().getDecorView());
        // Waits only for a non-empty adapter; the exact count of one is asserted after layout.
        ShellTests.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Rows exist as child views only after a layout pass, so the list is measured and laid out
        // at 1080 by 4000 pixels before getChildAt(0).
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals(1, list.getAdapter().getItemCount());
        return ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void myPostsAreMineOnly() {
        Store.User me = ShellTests.signInGuest();
        post(someone(), "not mine");
        post(me, "my first post");

        assertEquals("my first post", onlyRow(MyPostsActivity.class));
    }

    @Test
    public void favoritesAreThePostsISaved() {
        Store.User me = ShellTests.signInGuest();
        Store.User someone = someone();
        Store.Post saved = post(someone, "worth keeping");
        post(someone, "not saved");
        synchronized (ShellTests.server().store) {
            // Only the first post goes into my favourites, so the screen must leave out the second
            // post by the same user.
            me.favoritePosts.add(saved.id);
        }

        assertEquals("worth keeping", onlyRow(MyCollectionActivity.class));
    }
}
