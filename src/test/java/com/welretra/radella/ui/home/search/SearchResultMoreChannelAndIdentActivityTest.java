/*
 * Seeds a user named "Beacon keeper" and a channel "Beacon news" tied to that user, then opens
 * SearchResultMoreChannelAndIdentActivity for the query "beacon". It taps the follow button on
 * each row and waits for each follow to reach the stub store.
 */
package com.welretra.radella.ui.home.search;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** All identities and channels of a search, followed from their rows. */
@RunWith(ImAppRunner.class)
public class SearchResultMoreChannelAndIdentActivityTest {

    @Test
    public void followsAnIdentityAndAChannel() {
        Store.User me = FeedTestSupport.signIn();
        Store.User keeper = SearchTests.user("Beacon keeper");
        Store.V2Channel channel = SearchTests.channel("Beacon news", keeper);

        // the intent of SearchResultMoreChannelAndIdentActivity.start, which the result screen calls
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(),
                SearchResultMoreChannelAndIdentActivity.class).putExtra("searchStr", "beacon");
        // The activity is built from a hand-made intent carrying only the searchStr extra, so no
        // caller screen is needed.
        View root = Robolectric.buildActivity(SearchResultMoreChannelAndIdentActivity.class, intent).setup().get()
                .getWindow().getDecorView();

        SearchTests.tap(root, "Beacon keeper", R.id.btn_follow);
        FeedTestSupport.waitFor(() -> me.following.contains(keeper.id));
        SearchTests.tap(root, "Beacon news", R.id.btn_follow);
        // The channel's followers hold user ids as strings, so the long id is converted before the
        // lookup.
        FeedTestSupport.waitFor(() -> channel.followers.contains(String.valueOf(me.id)));
        // Following the user must also have added the signed-in user to that user's fans.
        assertTrue(keeper.fans.contains(me.id));
    }
}
