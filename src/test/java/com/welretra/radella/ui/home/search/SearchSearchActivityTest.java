/*
 * Seeds two search-history entries for the signed-in user in the test server's store and opens the
 * search page. It then checks three things: deleting one entry reaches the server, typing a prefix
 * suggests a user, and the clear action empties the history. Every write or read of the store
 * happens under its lock, since the page's requests may use the same store while the test runs.
 * history() reads what the server holds, so the assertions check server state as well as the
 * screen.
 */
package com.welretra.radella.ui.home.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** The search page: its history from the stand-in, typed suggestions, and removing history. */
@RunWith(ImAppRunner.class)
public class SearchSearchActivityTest {

    @Test
    public void showsHistoryAndSuggestionsAndRemovesHistory() {
        Store.User me = FeedTestSupport.signIn();
        // The user whose nickname the typed prefix "harb" should suggest later on.
        SearchTests.user("Harbour pilot");
        synchronized (SearchTests.store()) {
            // Insertion order matters: once "tides" is deleted, "gulls" must be the only entry
            // left, at index 0.
            for (String s : new String[]{"tides", "gulls"}) {
                Store.SearchEntry entry = new Store.SearchEntry();
                entry.id = String.valueOf(SearchTests.store().id());
                entry.identityId = String.valueOf(me.id);
                entry.searchStr = s;
                SearchTests.store().searchHistory.add(entry);
            }
        }

        SearchSearchActivity page = Robolectric.buildActivity(SearchSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchSearchActivity.class)).setup().get();
        View root = page.getWindow().getDecorView();

        // one history entry's delete action removes it on the stand-in too
        SearchTests.tap(root, "tides", R.id.tv_action);
        // Deletion goes through the server asynchronously, so the test polls the store until one
        // entry remains before checking which one.
        FeedTestSupport.waitFor(() -> history(me).size() == 1);
        assertEquals("gulls", history(me).get(0));

        ((EditText) root.findViewById(R.id.et_search)).setText("harb");
        FeedTestSupport.waitFor(() -> SearchTests.listShows(root, "Harbour pilot"));

        // clearing the field shows the history again, whose clear action empties it
        ((EditText) root.findViewById(R.id.et_search)).setText("");
        // An id of 0 sends the tap to the clear text itself, or to its nearest ancestor that has a
        // click listener.
        SearchTests.tap(root, page.getString(R.string.clear), 0);
        FeedTestSupport.waitFor(() -> history(me).isEmpty());
        assertTrue(!SearchTests.listShows(root, "gulls"));
    }

    /**
     * Search strings stored for user, in store order, matched by comparing each identityId with
     * the user's id as a string.
     */
    private static java.util.List<String> history(Store.User user) {
        java.util.List<String> list = new java.util.ArrayList<>();
        synchronized (SearchTests.store()) {
            for (Store.SearchEntry e : SearchTests.store().searchHistory) {
                if (e.identityId.equals(String.valueOf(user.id))) list.add(e.searchStr);
            }
        }
        return list;
    }
}
