/*
 * Seeds 25 posts for the signed-in user in the stub server's store, then opens MyPostsActivity.
 * The test checks that the list first holds a page of 20. After scrolling to the bottom it must
 * hold exactly 25, with loading finished. Seeding happens under the store's lock because the stub
 * server shares that object.
 */
package com.welretra.radella.base;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.ui.mine.MyPostsActivity;
import com.welretra.radella.ui.user.PeopleTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Store;

/** The paging of the feed lists (BaseActivity3) through a screen of the app: the user's own posts. */
@RunWith(RobolectricTestRunner.class)
public class FeedListPagingTest {

    @Test
    public void scrollingToTheEndAppendsTheNextPageOnce() {
        Store.User me = PeopleTestSupport.signIn();
        synchronized (PeopleTestSupport.SERVER.store) {
            for (int i = 0; i < 25; i++) {
                Store.Post post = new Store.Post();
                post.id = PeopleTestSupport.SERVER.store.id();
                post.userId = me.id;
                // Adding i gives each post a distinct, rising time, so post 24 is the newest.
                post.createdAt = System.currentTimeMillis() + i;
                post.content = "post " + i;
                PeopleTestSupport.SERVER.store.posts.put(post.id, post);
            }
        }
        MyPostsActivity screen = Robolectric.buildActivity(MyPostsActivity.class).setup().get();
        RecyclerView list = PeopleTestSupport.list(screen);
        PeopleTestSupport.waitFor(() -> screen.feedList.size() == 20);

        PeopleTestSupport.rows(list);
        // Scrolls 400 px at a time until the list cannot move further down, so the end of the
        // first page is reached.
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 400);
            PeopleTestSupport.rows(list);
        }
        // 20 from the first page plus the remaining 5 gives 25; isLoading must also be false, so
        // no further load is still running.
        PeopleTestSupport.waitFor(() -> screen.feedList.size() == 25 && !screen.isLoading);
        assertEquals(25, screen.feedList.size());
    }
}
