package com.welretra.radella.ui.topic;

import static org.junit.Assert.assertTrue;

import com.welretra.radella.ui.post.FeedTestSupport;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** A topic opened by name (as a post's topic link opens it) shows its posts. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

    @BeforeClass
    public static void backend() {
        FeedTestSupport.server();
    }

    @Test
    public void showsTheTopicsPosts() {
        FeedTestSupport.signIn();
        Store.Post post = FeedTestSupport.seedPost("#lighthouse beams at night");
        Store store = FeedTestSupport.server().store;
        synchronized (store) {
            store.topicNamed("lighthouse").posts.add(post.id);
        }

        // the extras of TopicDetailActivity.open's route, which a post's topic link takes
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
                .putExtra("topic", "lighthouse").putExtra("topicId", 0L);
        TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();

        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(topic.getWindow().getDecorView(), "beams at night"));
        assertTrue(FeedTestSupport.shows(topic.getWindow().getDecorView(), "lighthouse"));
    }
}
