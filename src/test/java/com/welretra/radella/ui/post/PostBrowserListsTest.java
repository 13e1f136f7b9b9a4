/*
 * Seeds a post with a second user who has both liked it and commented on it, writing straight into
 * the test server's store under its lock, and then opens the browser on that post. A long press on
 * the like button must show a LikeListDialogFragment containing the user's nickname. A tap on the
 * comment button must show a CommentListDialog containing the comment text. dialogShows scans the
 * activity's fragments for a showing dialog of the given type whose view tree contains the text,
 * and waitFor polls it until the list fills in.
 */
package com.welretra.radella.ui.post;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.Store;

/** In the post browser, a long press on like lists who liked the post and the comment button lists its comments. */
@RunWith(ImAppRunner.class)
public class PostBrowserListsTest {

    @Test
    public void theLikeAndCommentListsShowTheirPeople() {
        FeedTestSupport.signIn();
        Store.Post post = FeedTestSupport.seedPost("feed5 window light");
        Store store = FeedTestSupport.server().store;
        // The store is changed under its own monitor, which is the same lock the other tests hold
        // when they read it.
        synchronized (store) {
            Store.User fan = store.newUser(0);
            fan.nickname = "feed5 fan";
            post.likes.add(fan.id);
            // likedAt is filled for the same user id as likes, which keeps the two collections
            // consistent.
            post.likedAt.put(fan.id, System.currentTimeMillis());
            Store.Comment comment = new Store.Comment();
            // store.id() gives the comment a fresh id, which is also its key in the comments map.
            comment.id = store.id();
            comment.postId = post.id;
            comment.userId = fan.id;
            comment.createdAt = System.currentTimeMillis();
            comment.content = "feed5 lovely glow";
            store.comments.put(comment.id, comment);
        }
        PostBrowserActivity browser = FeedTestSupport.openBrowser(post);
        FeedTestSupport.waitFor(() -> browser.findViewById(R.id.praise_btn) != null);

        browser.findViewById(R.id.praise_btn).performLongClick();
        FeedTestSupport.waitFor(() -> dialogShows(browser, LikeListDialogFragment.class, "feed5 fan"));

        browser.findViewById(R.id.comment_btn).performClick();
        FeedTestSupport.waitFor(() -> dialogShows(browser, CommentListDialog.class, "feed5 lovely glow"));
    }

    private static boolean dialogShows(PostBrowserActivity browser, Class<?> type, String text) {
        for (Fragment f : browser.getSupportFragmentManager().getFragments()) {
            // getDialog is null until the fragment's dialog has been created, so fragments that
            // are not yet shown are skipped instead of causing a null dereference.
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null) {
                View root = ((DialogFragment) f).getDialog().getWindow().getDecorView();
                if (FeedTestSupport.shows(root, text)) return true;
            }
        }
        return false;
    }
}
