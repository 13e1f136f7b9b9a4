/*
 * Covers the post detail screen, which is opened from a post id and an author id. After loading
 * the post, the screen starts the post browser. The test then shows a comment publish dialog on
 * the detail screen and checks two things: an empty comment is refused with a toast, and a typed
 * one reaches the stub server's store. A second test marks the post deleted, then checks the
 * screen closes with a toast and starts nothing.
 */
package com.welretra.radella.ui.post.postdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.welretra.radella.R;
import com.welretra.radella.ui.post.FeedTestSupport;
import com.welretra.radella.ui.post.PostBrowserActivity;

import java.util.ArrayList;
import java.util.List;

import com.welretra.radella.im.ImAppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** A post opened by id: fetched from the backend, shown in the browser, commented on. */
@RunWith(ImAppRunner.class)
public class PostDetailActivityTest {

    /**
     * `start` only records an intent on the application. The recorded intent is then replayed
     * through Robolectric to get a live, set-up activity.
     */
    private PostDetailActivity open(long postId, long userId) {
        Application app = RuntimeEnvironment.getApplication();
        PostDetailActivity.start(app, postId, userId);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePostAndSendsAComment() {
        FeedTestSupport.signIn();
        Store.Post post = FeedTestSupport.seedPost("sunset at the harbour");
        PostDetailActivity activity = open(post.id, post.userId);

        // The one-slot array lets the lambda below store the started intent, since a lambda cannot
        // assign a local variable.
        Intent[] browser = new Intent[1];
        // The browser is started only once the post has been fetched, so the test polls for it
        // instead of checking once.
        FeedTestSupport.waitFor(() -> (browser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(PostBrowserActivity.class.getName(), browser[0].getComponent().getClassName());

        List<Boolean> results = new ArrayList<>();
        // Passing null as the third argument opens the dialog as a top-level comment on the post.
        CommentPublishFragment comment = CommentPublishFragment.newInstance(post.id, post.userId, null);
        // The callback only records the success flag of each publish result. Only the count and
        // values of those flags are asserted.
        comment.setCallback(new CommentPublishFragment.CommentPublishCallback() {
            @Override
            public void onPublishStart() {
            }

            @Override
            public void onPublishResult(boolean success, com.sytavik.welretra.protocol.model.PostCommentInfo info) {
                results.add(success);
            }
        });
        comment.show(activity.getSupportFragmentManager(), "comment");
        // Running the main looper lets the dialog create its view, so `getView()` below is not
        // null.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        EditText edit = comment.getView().findViewById(R.id.comment_edit);

        // nothing typed: refused before anything is sent
        comment.getView().findViewById(R.id.publishcomment).performClick();
        // The refusal toast is read right after the click with no waiting, so the empty-content
        // check runs synchronously on the click.
        assertEquals(activity.getString(R.string.comment_content_null_tips), ShadowToast.getTextOfLatestToast());

        edit.setText("what a view");
        comment.getView().findViewById(R.id.publishcomment).performClick();
        // Publishing completes asynchronously through the callback, so the test waits for the
        // first result.
        FeedTestSupport.waitFor(() -> !results.isEmpty());

        // Exactly one result, and it is a success: the earlier empty click must not have produced
        // a callback.
        assertEquals(List.of(true), results);
        Store store = FeedTestSupport.server().store;
        synchronized (store) {
            // `get()` fails the test if no comment on this post was stored.
            Store.Comment sent = store.comments.values().stream().filter(c -> c.postId == post.id).findFirst().get();
            assertEquals("what a view", sent.content);
        }
    }

    @Test
    public void aDeletedPostClosesTheScreen() {
        FeedTestSupport.signIn();
        Store.Post post = FeedTestSupport.seedPost("gone");
        // The post is marked deleted before the detail screen is opened, so the fetch sees it as
        // deleted.
        post.deleted = true;
        PostDetailActivity activity = open(post.id, post.userId);

        // The screen must finish on its own after learning the post is gone.
        FeedTestSupport.waitFor(activity::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        // No browser intent was started, unlike in the test above.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
