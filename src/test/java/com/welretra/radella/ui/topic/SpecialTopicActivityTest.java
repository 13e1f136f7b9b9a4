/*
 * Seeds a post and a special topic that lists it on the server, then opens the topic screen by id.
 * It waits until both the topic's description and the post's text show, then opens the share sheet
 * from the menu and checks that its share_to_fb row is on screen. Opening the screen with an id
 * the test never stored must finish it. The test runs under ImAppRunner, and the feed helpers sign
 * in, seed the post and search the view tree.
 */
package com.welretra.radella.ui.topic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** A special topic (opened from a banner) shows its description and its posts and shares from its menu; an unknown one closes. */
@RunWith(ImAppRunner.class)
public class SpecialTopicActivityTest {

    @Test
    public void showsTheTopicsDescriptionAndPostsAndClosesForAnUnknownTopic() {
        FeedTestSupport.signIn();
        Store.Post post = FeedTestSupport.seedPost("feed5 lantern night");
        Store store = FeedTestSupport.server().store;
        Store.SpecialTopic topic = new Store.SpecialTopic();
        // The topic is filled in and put into the store's map under its id while the store's lock
        // is held.
        synchronized (store) {
            topic.id = store.id();
            topic.name = "Lanterns";
            topic.info = "feed5 lights of the festival";
            topic.posts.add(post.id);
            store.specialTopics.put(topic.id, topic);
        }

        SpecialTopicActivity screen = open(topic.id);
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(screen.getWindow().getDecorView(), "feed5 lights of the festival"));
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(screen.getWindow().getDecorView(), "feed5 lantern night"));
        // the menu's share sheet opens with its rows
        shadowOf(screen).clickMenuItem(R.id.action_report);
        // The sheet is read as the application's latest popup window.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppTests.assertOnScreen(FeedTestSupport.shownText(share.getContentView(), screen.getString(R.string.share_to_fb)));

        // Adding 1000 gives an id that no topic was stored under in this test.
        SpecialTopicActivity unknown = open(topic.id + 1000);
        FeedTestSupport.waitFor(unknown::isFinishing);
    }

    /** The screen with the extra of SpecialTopicActivity.launch's route. */
    private static SpecialTopicActivity open(long id) {
        // The id is passed as a long under the specialTopicId key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialTopicActivity.class)
                .putExtra("specialTopicId", id);
        return Robolectric.buildActivity(SpecialTopicActivity.class, intent).setup().get();
    }
}
