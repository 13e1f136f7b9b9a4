/*
 * Exercises the comment list screen. Each test signs in, seeds a post on the server store, and
 * opens the screen for that post. It then acts through the UI and polls until the store or the
 * screen shows the result. Reads of store data go through find or synchronized blocks, because the
 * store is written under its lock.
 */
package com.welretra.radella.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** The post's comment screen: it shows the post and its comments, sends a comment, and forwards the post. */
@RunWith(ImAppRunner.class)
public class CommentListActivityTest {

    /**
     * Passes the post id as a string extra, plus the boolean repeat extra for forward mode, and
     * returns only after the post's content shows, so callers start on a loaded screen.
     */
    private static CommentListActivity open(Store.Post post, boolean forward) {
        Application app = RuntimeEnvironment.getApplication();
        // as CommentListActivity.start builds it (and the forward button of the post row, with "repeat")
        Intent intent = new Intent().setClass(app, CommentListActivity.class).putExtra("postId", String.valueOf(post.id));
        if (forward) intent.putExtra("repeat", true);
        CommentListActivity activity = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(activity.getWindow().getDecorView(), post.content));
        return activity;
    }

    /**
     * Returns the first item that passes test, or null; the stream runs under the store lock so
     * the collection is not changed while it is iterated.
     */
    private static <T> T find(java.util.Collection<T> items, java.util.function.Predicate<T> test) {
        Store store = FeedTestSupport.server().store;
        synchronized (store) {
            return items.stream().filter(test).findFirst().orElse(null);
        }
    }

    @Test
    public void aCommentIsSentAndShown() {
        Store.User me = FeedTestSupport.signIn();
        Store.Post post = FeedTestSupport.seedPost("gulls over the pier");
        Store store = FeedTestSupport.server().store;
        CommentListActivity activity = open(post, false);

        EditText input = activity.findViewById(R.id.comment_input);
        input.setText("they were loud");
        activity.findViewById(R.id.send_button).performClick();

        // Sending is asynchronous, so the test waits for a comment on this post to reach the store
        // before reading it.
        FeedTestSupport.waitFor(() -> find(store.comments.values(), c -> c.postId == post.id) != null);
        Store.Comment comment = find(store.comments.values(), c -> c.postId == post.id);
        assertEquals("they were loud", comment.content);
        assertEquals(me.id, comment.userId);
        // sent: the input empties and the comment's row shows it
        FeedTestSupport.waitFor(() -> input.length() == 0);
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(activity.getWindow().getDecorView(), "they were loud"));
    }

    @Test
    public void theForwardModeForwardsThePost() {
        Store.User me = FeedTestSupport.signIn();
        Store.Post post = FeedTestSupport.seedPost("a red lighthouse");
        Store store = FeedTestSupport.server().store;
        CommentListActivity activity = open(post, true);

        ((EditText) activity.findViewById(R.id.comment_input)).setText("look at this");
        activity.findViewById(R.id.send_button).performClick();

        // In forward mode the typed text becomes a new post by the signed-in user instead of a
        // comment, and v2Forwards maps that new post's id to the forwarded post's id.
        FeedTestSupport.waitFor(() -> find(store.posts.values(), p -> p.userId == me.id && "look at this".equals(p.content)) != null);
        Store.Post forward = find(store.posts.values(), p -> p.userId == me.id && "look at this".equals(p.content));
        synchronized (store) {
            assertEquals(Long.valueOf(post.id), store.v2Forwards.get(forward.id));
        }
        // After forwarding, the screen closes itself.
        FeedTestSupport.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCommentsPosterDeletesItFromItsMenu() {
        Store.User me = FeedTestSupport.signIn();
        Store.Post post = FeedTestSupport.seedPost("fog on the water");
        Store store = FeedTestSupport.server().store;
        // The signed-in user's comment is put straight into the store, with an id from store.id(),
        // so the screen loads it along with the post.
        Store.Comment mine = new Store.Comment();
        synchronized (store) {
            mine.id = store.id();
            mine.postId = post.id;
            mine.userId = me.id;
            mine.content = "cold morning";
            store.comments.put(mine.id, mine);
        }
        CommentListActivity activity = open(post, false);
        View root = activity.getWindow().getDecorView();
        FeedTestSupport.waitFor(() -> FeedTestSupport.withText(root, TextView.class, "cold morning") != null);

        ((View) FeedTestSupport.withText(root, TextView.class, "cold morning").getParent()).performLongClick();
        // A long press on the comment's row opens a PopupWindow; the application shadow returns
        // the latest one, and its delete row is clicked through the row's parent.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) FeedTestSupport.withText(menu.getContentView(), TextView.class, activity.getString(R.string.delete)).getParent()).performClick();

        // Deletion shows up as the stored comment's deleted flag, read under the lock; after that
        // the row must leave the screen.
        FeedTestSupport.waitFor(() -> {
            synchronized (store) {
                return mine.deleted;
            }
        });
        FeedTestSupport.waitFor(() -> FeedTestSupport.withText(root, TextView.class, "cold morning") == null);
    }

    @Test
    public void thePostMenuPutsThePosterOnTheBlockList() {
        Store.User me = FeedTestSupport.signIn();
        Store.Post post = FeedTestSupport.seedPost("tide pools");
        CommentListActivity activity = open(post, false);
        View root = activity.getWindow().getDecorView();

        root.findViewById(R.id.menu).performClick();
        // The popup may not exist yet, so the test polls until the latest popup holds the
        // block-list row.
        FeedTestSupport.waitFor(() -> {
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return menu != null && FeedTestSupport.withText(menu.getContentView(), TextView.class, activity.getString(R.string.add_black_list)) != null;
        });
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) FeedTestSupport.withText(menu.getContentView(), TextView.class, activity.getString(R.string.add_black_list)).getParent()).performClick();
        // Choosing that row shows a confirmation AlertDialog, and its positive button confirms.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        Store store = FeedTestSupport.server().store;
        FeedTestSupport.waitFor(() -> {
            synchronized (store) {
                // The poster's id must end up in the signed-in user's blocked set.
                return me.blocked.contains(post.userId);
            }
        });
    }
}
