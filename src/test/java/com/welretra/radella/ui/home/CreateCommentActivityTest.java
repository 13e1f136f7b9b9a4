/*
 * Tests the create comment screen, which takes the post id as a string id extra and sends from its
 * menu_comment menu item. The tests cover a plain comment, the forward checkbox that turns the
 * text into a forwarding post instead of a comment, typed text kept across a recreate, and the
 * checkbox disabled for a private channel post.
 */
package com.welretra.radella.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Store;

/** The comment screen sends the typed comment on the post of its "id" extra. */
@RunWith(ImAppRunner.class)
public class CreateCommentActivityTest {

    /**
     * Returns the first comment stored for the post, or null, reading under the store lock.
     */
    private static Store.Comment commentOn(Store.Post post) {
        Store store = FeedTestSupport.server().store;
        synchronized (store) {
            return store.comments.values().stream().filter(c -> c.postId == post.id).findFirst().orElse(null);
        }
    }

    @Test
    public void aCommentIsSentOnThePost() {
        Store.User me = FeedTestSupport.signIn();
        Store.Post post = FeedTestSupport.seedPost("a quiet harbour");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCommentActivity.class)
                .putExtra("id", String.valueOf(post.id));
        CreateCommentActivity activity = Robolectric.buildActivity(CreateCommentActivity.class, intent).setup().get();
        // Runs pending main-looper work so the screen's setup has finished before text is typed.
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.et_comment)).setText("lovely boats");
        // Send is a menu item, so it is clicked through the activity shadow rather than through a
        // view.
        shadowOf(activity).clickMenuItem(R.id.menu_comment);

        FeedTestSupport.waitFor(() -> commentOn(post) != null);
        Store.Comment comment = commentOn(post);
        assertEquals("lovely boats", comment.content);
        assertEquals(me.id, comment.userId);
        FeedTestSupport.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCheckedForwardBoxForwardsThePostWithTheText() {
        Store.User me = FeedTestSupport.signIn();
        Store.Post post = FeedTestSupport.seedPost("dunes at noon");
        // The forward extras give the post to forward and its poster's id, both as strings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCommentActivity.class)
                .putExtra("id", String.valueOf(post.id))
                .putExtra("forwardPostId", String.valueOf(post.id))
                .putExtra("forwardId", String.valueOf(post.userId));
        CreateCommentActivity activity = Robolectric.buildActivity(CreateCommentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.et_comment)).setText("so warm");
        // Checking the box switches the send from commenting to forwarding.
        activity.findViewById(R.id.checkbox_forward).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_comment);

        Store store = FeedTestSupport.server().store;
        FeedTestSupport.waitFor(() -> {
            synchronized (store) {
                return store.posts.values().stream().anyMatch(p -> p.userId == me.id && "so warm".equals(p.content));
            }
        });
        // The forwarding post is found by its text, and v2Forwards must link it to the original
        // post.
        synchronized (store) {
            Store.Post forward = store.posts.values().stream().filter(p -> "so warm".equals(p.content)).findFirst().get();
            assertEquals(Long.valueOf(post.id), store.v2Forwards.get(forward.id));
        }
        // With forwarding checked, no comment is stored on the post.
        assertEquals(null, commentOn(post));
    }

    @Test
    public void typedTextSurvivesARecreateWithSendEnabled() {
        FeedTestSupport.signIn();
        // Only the input and menu state are checked here, so the post id is a fixed 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCommentActivity.class).putExtra("id", "1");
        ActivityController<CreateCommentActivity> controller = Robolectric.buildActivity(CreateCommentActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        ((EditText) controller.get().findViewById(R.id.et_comment)).setText("still here");

        // recreate destroys and rebuilds the activity; afterwards the typed text must be back and
        // the send item must be on screen and enabled.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals("still here", ((EditText) controller.get().findViewById(R.id.et_comment)).getText().toString());
        View send = controller.get().findViewById(R.id.menu_comment);
        AppTests.assertOnScreen(send);
        assertTrue(send.isEnabled());
    }

    @Test
    public void aPrivateChannelsPostIsNotForwarded() {
        FeedTestSupport.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCommentActivity.class)
                .putExtra("id", "1").putExtra("isPrivateChannel", true);
        CreateCommentActivity activity = Robolectric.buildActivity(CreateCommentActivity.class, intent).setup().get();
        // The isPrivateChannel extra alone must leave the forward checkbox disabled right after
        // setup.
        assertFalse(activity.findViewById(R.id.checkbox_forward).isEnabled());
    }
}
