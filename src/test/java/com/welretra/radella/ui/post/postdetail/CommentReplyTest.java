/*
 * Checks that replying to one comment stores the reply linked to that comment. A comment by the
 * post's author is written straight into the stub server's store. The browser's comment list is
 * opened, and the comment's reply icon opens the publish dialog. Text is sent from there, and the
 * test waits for the new row to quote the original. It then reads the store to confirm the link.
 * Both dialogs are reached through `dialogRoot`, which returns the decor view of whichever showing
 * dialog fragment has the requested type.
 */
package com.welretra.radella.ui.post.postdetail;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.ui.post.CommentListDialog;
import com.welretra.radella.ui.post.FeedTestSupport;
import com.welretra.radella.ui.post.PostBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.Store;

/** In a post's comment list, the reply icon of a comment opens the reply, which is stored and shown quoting that comment. */
@RunWith(ImAppRunner.class)
public class CommentReplyTest {

    @Test
    public void aReplyToACommentIsStoredAndShownUnderIt() {
        FeedTestSupport.signIn();
        Store.Post post = FeedTestSupport.seedPost("feed5 misty pier");
        Store store = FeedTestSupport.server().store;
        // The comment is built by hand rather than through the UI, so it exists before the browser
        // loads the post's comments.
        Store.Comment comment = new Store.Comment();
        // The store is shared with the stub server, so every read and write in this test holds its
        // lock. Setting `userId` to the post's author is what makes the row carry the author label
        // checked below.
        synchronized (store) {
            comment.id = store.id();
            comment.postId = post.id;
            comment.userId = post.userId;
            comment.createdAt = System.currentTimeMillis();
            comment.content = "feed5 where is this";
            store.comments.put(comment.id, comment);
        }
        PostBrowserActivity browser = FeedTestSupport.openBrowser(post);
        // The comment button is polled because the browser may build it after `setup` returns.
        FeedTestSupport.waitFor(() -> browser.findViewById(R.id.comment_btn) != null);
        browser.findViewById(R.id.comment_btn).performClick();
        // `dialogRoot` is null until the dialog is showing, so it is checked before `shows`. The
        // seeded text proves the comment list has loaded.
        FeedTestSupport.waitFor(() -> dialogRoot(browser, CommentListDialog.class) != null
                && FeedTestSupport.shows(dialogRoot(browser, CommentListDialog.class), "feed5 where is this"));

        // The text view's direct parent is treated as the comment's row. The reply icon and author
        // label are looked up inside that row, not in the whole dialog.
        View row = (View) FeedTestSupport.shownText(dialogRoot(browser, CommentListDialog.class), "feed5 where is this").getParent();
        View reply = row.findViewById(R.id.comment);
        AppTests.assertOnScreen(reply);
        // the post's author wrote it: the row says so
        TextView author = row.findViewById(R.id.author);
        AppTests.assertOnScreen(author);
        // The label must read the `comment_author` string, since `userId` matches the post's
        // author.
        assertEquals(browser.getString(R.string.comment_author), author.getText().toString());
        reply.performClick();
        // The publish dialog opens as a separate dialog fragment, so it is polled for just like
        // the list.
        FeedTestSupport.waitFor(() -> dialogRoot(browser, CommentPublishFragment.class) != null);
        View publish = dialogRoot(browser, CommentPublishFragment.class);
        AppTests.assertOnScreen(publish.findViewById(R.id.add_contacts));
        TextView send = publish.findViewById(R.id.publishcomment);
        AppTests.assertOnScreen(send);
        assertEquals(browser.getString(R.string.comment_send), send.getText().toString());
        ((EditText) publish.findViewById(R.id.comment_edit)).setText("feed5 the old harbour");
        publish.findViewById(R.id.publishcomment).performClick();

        // The comment list dialog is still showing under the publish dialog, so the same lookup
        // finds it again.
        View list = dialogRoot(browser, CommentListDialog.class);
        // the reply comes first in the list
        androidx.recyclerview.widget.RecyclerView comments = ((MNRecyclerView) list.findViewById(R.id.mnrecycler_wrapperview)).getInternalRecyclerView();
        // The list is scrolled back to position 0 on every poll, because the new reply is expected
        // first and could otherwise sit off screen.
        FeedTestSupport.waitFor(() -> {
            comments.scrollToPosition(0);
            return FeedTestSupport.shows(list, "feed5 the old harbour");
        });
        View replyRow = (View) FeedTestSupport.shownText(list, "feed5 the old harbour").getParent();
        // The reply row must also show the original comment's text, which is what quoting it means
        // here.
        AppTests.assertOnScreen(FeedTestSupport.shownText(replyRow, "feed5 where is this"));
        synchronized (store) {
            // `get()` throws if no stored comment has the reply's text, so this line also proves
            // the reply reached the store.
            Store.Comment stored = store.comments.values().stream().filter(c -> c.content.equals("feed5 the old harbour")).findFirst().get();
            assertEquals(comment.id, stored.replyCommentId);
        }
    }

    /** The window of the shown dialog fragment of the type, or null. */
    private static View dialogRoot(PostBrowserActivity browser, Class<?> type) {
        // The first fragment that has the type and a showing dialog wins. `type` must be a
        // `DialogFragment` subtype, because the match is cast to one.
        for (Fragment f : browser.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        // Null means no fragment of that type currently has a showing dialog, which the callers
        // use as a polling condition.
        return null;
    }
}
