/*
 * Creates a host and one follower for a channel in the server's store. It opens the followers
 * screen with a channel bean parsed from a minimal JSON object, then checks that both the follower
 * and the host are listed.
 */
package com.welretra.radella.ui.home.search.discovery;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.model.bean.ChannelDetailBean;
import com.welretra.radella.ui.home.search.SearchTests;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** A channel's followers (as its channel page opens them), its host among them. */
@RunWith(ImAppRunner.class)
public class ChannelFollowersActivityTest {

    @Test
    public void showsTheFollowersWithTheHost() {
        FeedTestSupport.signIn();
        Store.User host = SearchTests.user("Skipper");
        Store.User fan = SearchTests.user("Deckhand");
        Store.V2Channel channel = SearchTests.channel("Regattas", host);
        channel.members.add(String.valueOf(fan.id));

        // Only the channel id and the host's id are set; every other field of the bean keeps its
        // default.
        ChannelDetailBean.ChannelResultBean bean = new Gson().fromJson("{\"id\":\"" + channel.id
                + "\",\"host\":{\"id\":\"" + host.id + "\"}}", ChannelDetailBean.ChannelResultBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelFollowersActivity.class).putExtra("channelId", bean);
        View root = Robolectric.buildActivity(ChannelFollowersActivity.class, intent).setup().get().getWindow().getDecorView();

        // Waits for the follower first, since the list fills asynchronously; the host is then
        // asserted without waiting.
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(root, "Deckhand"));
        assertTrue(FeedTestSupport.shows(root, "Skipper"));
    }
}
