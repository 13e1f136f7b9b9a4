/*
 * Seeds a user named "Lantern keeper" and two posts, then reaches SearchResultActivity through
 * SearchSearchActivity.openResult. It waits for the matching post, follows the matching user from
 * its row, and waits until the store records the follow. Finally it checks that the query is the
 * newest search-history entry.
 */
package com.welretra.radella.ui.home.search;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.Store;

/** A search's results: the matching identity heads the matching posts; the search joins the history. */
@RunWith(ImAppRunner.class)
public class SearchResultActivityTest {

    @Test
    public void showsMatchingIdentitiesAndPosts() {
        Store.User me = FeedTestSupport.signIn();
        Store.User keeper = SearchTests.user("Lantern keeper");
        FeedTestSupport.seedPost("A lantern on the pier");
        FeedTestSupport.seedPost("Nothing to see");

        // the search page opens it for a tapped suggestion
        org.robolectric.Robolectric.buildActivity(SearchSearchActivity.class).setup().get().openResult("lantern");
        View root = FeedTestSupport.startedActivity(SearchResultActivity.class).getWindow().getDecorView();

        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(root, "A lantern on the pier"));
        SearchTests.tap(root, "Lantern keeper", R.id.btn_follow);
        // The follow goes through the backend, so the following set is polled until the request
        // lands, not checked once.
        FeedTestSupport.waitFor(() -> me.following.contains(keeper.id));
        // The last searchHistory entry is the newest, and it must hold the query exactly as it was
        // opened.
        assertEquals("lantern", SearchTests.store().searchHistory.get(SearchTests.store().searchHistory.size() - 1).searchStr);
    }
}
