/*
 * Covers the publish screen from typing to the backend. `open` starts the screen for a named
 * topic, which prefills the text with the hashtag. `postWith` finds a stored post by a piece of
 * its text. One test checks a topic post is stored under the signed-in user and the topic. Another
 * types the topic into a plain text post and expects it in three places: the Follow page, the
 * topic page and the post browser. The last checks a post with sensitive words is stopped with a
 * toast.
 */
package com.welretra.radella.ui.post.publishpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.WelretraActivity;
import com.welretra.radella.ui.base.TabArgs;
import com.welretra.radella.ui.post.PostBrowserActivity;
import com.welretra.radella.ui.topic.TopicDetailActivity;
import com.welretra.radella.ui.post.FeedTestSupport;

import com.welretra.radella.im.ImAppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** A text post written on a topic's publish screen, checked and queued, reaches the backend. */
@RunWith(ImAppRunner.class)
public class PublishPostActivityTest {

    /**
     * Like the detail screen's helper, this replays the intent recorded by `start` through
     * Robolectric. `QuoteInfo` is built with the topic name and 0.
     */
    private PublishPostActivity open(String topicName) {
        Application app = RuntimeEnvironment.getApplication();
        PublishPostActivity.start(app, new QuoteInfo(topicName, 0));
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PublishPostActivity.class, intent).setup().get();
    }

    /**
     * The store is read under its lock, since the stub server writes to it from elsewhere.
     */
    private static Store.Post postWith(String text) {
        Store store = FeedTestSupport.server().store;
        synchronized (store) {
            // Returns the first post whose content contains the text, or null while none has
            // arrived yet.
            return store.posts.values().stream().filter(p -> p.content.contains(text)).findFirst().orElse(null);
        }
    }

    @Test
    public void aTopicPostIsPublishedUnderItsTopic() {
        Store.User me = FeedTestSupport.signIn();
        PublishPostActivity activity = open("harbour");
        EditText content = activity.findViewById(R.id.content);
        // The topic name comes in as a `#` prefix followed by a space, so appended text follows
        // the tag.
        assertEquals("#harbour ", content.getText().toString());

        // `append` keeps the prefilled tag; `setText` would replace it.
        content.append("boats at dawn");
        activity.findViewById(R.id.publish).performClick();

        FeedTestSupport.waitFor(() -> postWith("boats at dawn") != null);
        // The screen finishes once the post is queued, and is already finishing when the backend
        // has the post.
        assertTrue(activity.isFinishing());
        Store.Post post = postWith("boats at dawn");
        assertEquals(me.id, post.userId);
        Store store = FeedTestSupport.server().store;
        synchronized (store) {
            // The post must be recorded under the topic named in the prefix, not only carry the
            // tag in its text.
            assertTrue(store.topicNamed("harbour").posts.contains(post.id));
        }
    }

    @Test
    public void aTextPostShowsInTheFollowFeedOnItsTopicPageAndInItsDetail() {
        FeedTestSupport.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // a plain text post (publish type 1), its topic typed in
        PublishPostActivity.start(app, null);
        PublishPostActivity activity = Robolectric.buildActivity(PublishPostActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.content)).setText("#quay gulls on the quay");
        activity.findViewById(R.id.publish).performClick();
        FeedTestSupport.waitFor(() -> postWith("gulls on the quay") != null);
        Store.Post post = postWith("gulls on the quay");

        // The main screen is asked to open its Follow tab through `TabArgs`.
        Intent follow = new Intent(app, WelretraActivity.class)
                .putExtras(TabArgs.create().setTab(WelretraActivity.TAB_FOLLOW_RAW_INDEX).getBundle());
        WelretraActivity main = Robolectric.buildActivity(WelretraActivity.class, follow).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Tabs are polled because the tab layout is filled after `setup`.
        FeedTestSupport.waitFor(() -> tabs.getTabCount() > 0);
        // the home tab's Follow page
        tabs.getTabAt(0).select();
        assertShows(main, "gulls on the quay");
        // The topic page is opened by name with id 0, matching a topic created from the typed tag.
        Intent topic = new Intent(app, TopicDetailActivity.class).putExtra("topic", "quay").putExtra("topicId", 0L);
        assertShows(Robolectric.buildActivity(TopicDetailActivity.class, topic).setup().get(), "gulls on the quay");
        assertShows(FeedTestSupport.openBrowser(post), "gulls on the quay");
    }

    /**
     * Polls the window's whole view tree for the text, then checks the matching view is actually
     * on screen, not just present.
     */
    private static void assertShows(android.app.Activity screen, String text) {
        View root = screen.getWindow().getDecorView();
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(root, text));
        AppTests.assertOnScreen(FeedTestSupport.shownText(root, text));
    }

    @Test
    public void sensitiveWordsStopThePost() {
        FeedTestSupport.signIn();
        PublishPostActivity activity = open("night");
        ((EditText) activity.findViewById(R.id.content)).append("buy drugs here");
        activity.findViewById(R.id.publish).performClick();

        FeedTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is the literal string from the backend's refusal, not an app resource.
        assertEquals("content contains sensitive words", ShadowToast.getTextOfLatestToast());
        // A refused post keeps the screen open, so the user can edit it.
        assertFalse(activity.isFinishing());
        // Nothing with that text reached the store.
        assertEquals(null, postWith("buy drugs"));
    }
}
