package com.welretra.radella.ui.user;

import android.view.View;

import com.welretra.radella.AppTests;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.home.search.SearchTests;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Search from the home tab's search bar: the world screen's hot words open the search screen's results, and the word is kept in its history. */
@RunWith(ImAppRunner.class)
public class SearchActivityTest {

    @Test
    public void aHotWordShowsItsSearchResults() {
        FeedTestSupport.signIn();
        synchronized (SearchTests.store()) {
            SearchTests.store().topicNamed("Windmill");
        }
        SearchTests.user("Windmill keeper");

        View world = Robolectric.buildActivity(WorldActivity.class).setup().get().getWindow().getDecorView();
        SearchTests.tap(world, "Windmill", 0);
        SearchActivity search = FeedTestSupport.startedActivity(SearchActivity.class);
        View root = search.getWindow().getDecorView();
        FeedTestSupport.waitFor(() -> SearchTests.listShows(root, "Windmill keeper"));

        AppTests.assertOnScreen(search.findViewById(com.welretra.radella.R.id.action_search));
        AppTests.assertOnScreen(SearchTests.find(root, "Windmill keeper"));

        // the search screen opened again lists the word under its history
        android.app.Activity again = Robolectric.buildActivity(SearchActivity.class,
                new android.content.Intent(search, SearchActivity.class).putExtra("query", "")).setup().get();
        View history = again.findViewById(com.welretra.radella.R.id.container);
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(history, "Windmill"));
        View word = SearchTests.find(history, "Windmill");
        org.junit.Assert.assertEquals(com.welretra.radella.R.id.history, word.getId());
        AppTests.assertOnScreen(word);
    }

    @Test
    public void aNewWordShowsOnlyItsOwnResults() {
        FeedTestSupport.signIn();
        SearchTests.user("Alder walker");
        SearchTests.user("Birch walker");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("query", "Cedar")).setup().get();
        View root = search.getWindow().getDecorView();
        androidx.appcompat.widget.SearchView box = search.findViewById(com.welretra.radella.R.id.action_search);
        // a second word before the first one's answer has come
        box.setQuery("Alder", true);
        box.setQuery("Birch", true);
        FeedTestSupport.waitFor(() -> SearchTests.listShows(root, "Birch walker"));
        // one more round trip, by which the first word's answer has come as well
        FeedTestSupport.await(app.network.api.ApiClient.getService().fetchStringSuggestions(
                new com.sytavik.welretra.protocol.model.SuggestionParam()));
        org.junit.Assert.assertFalse(SearchTests.listShows(root, "Alder walker"));
    }
}
