/*
 * Seeds three labels and a post in the stub store, opens SearchGuideActivity, waits for the post
 * in its list, and checks that the search box is on screen. Tapping the "Storms" label must then
 * start SearchResultActivity with that label as its searchStr extra.
 */
package com.welretra.radella.ui.home.search;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The search landing page: the guide's labels and posts; a label opens its search results. */
@RunWith(ImAppRunner.class)
public class SearchGuideActivityTest {

    @Test
    public void aLabelOpensItsResults() {
        FeedTestSupport.signIn();
        SearchTests.label("Sunsets", null);
        SearchTests.label("Boats", null);
        SearchTests.label("Storms", null);
        FeedTestSupport.seedPost("Red sky over the bay");

        View root = Robolectric.buildActivity(SearchGuideActivity.class).setup().get().getWindow().getDecorView();
        FeedTestSupport.waitFor(() -> SearchTests.listShows(root, "Red sky over the bay"));
        com.welretra.radella.AppTests.assertOnScreen(root.findViewById(com.welretra.radella.R.id.tv_search));
        // The tap is given 0 here, rather than a child view id such as btn_follow.
        SearchTests.tap(root, "Storms", 0);

        SearchResultActivity results = FeedTestSupport.startedActivity(SearchResultActivity.class);
        assertEquals("Storms", results.getIntent().getStringExtra("searchStr"));
    }
}
