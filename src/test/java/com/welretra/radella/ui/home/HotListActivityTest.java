/*
 * Seeds a post with one like and one comment from two new users in the stub store, then opens the
 * heat list through Router from a throwaway activity. It waits until both nicknames and both
 * reasons appear. It then taps the first row's avatar and reads the next started intent, checking
 * that UserPostsActivity opens with an id extra belonging to one of the two users.
 */
package com.welretra.radella.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.ui.common.Router;
import com.welretra.radella.ui.mine.UserPostsActivity;

import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import stubs.server.Store;

/** The post's heat list (opened by Router) names who liked and who commented the post, with why; an avatar opens that profile. */
@RunWith(ImAppRunner.class)
public class HotListActivityTest {

    @Test
    public void theHeatListNamesWhoLikedAndCommented() {
        FeedTestSupport.signIn();
        Store.Post post = FeedTestSupport.seedPost("storm over the bay");
        Store store = FeedTestSupport.server().store;
        long likerId;
        long commenterId;
        // The user variables are scoped inside the synchronized block, so their ids are copied to
        // locals declared outside it for the final assertion.
        synchronized (store) {
            Store.User liker = store.newUser(0);
            liker.nickname = "Ines";
            post.likes.add(liker.id);
            likerId = liker.id;
            Store.User commenter = store.newUser(0);
            commenter.nickname = "Tomas";
            commenterId = commenter.id;
            Store.Comment comment = new Store.Comment();
            // store.id() supplies a fresh id, which also serves as the comment's key in
            // store.comments.
            comment.id = store.id();
            comment.postId = post.id;
            comment.userId = commenter.id;
            comment.content = "wild";
            store.comments.put(comment.id, comment);
        }
        // Router needs an activity to launch from. FeedTestSupport.startedActivity then yields the
        // HotListActivity that Router asked for.
        Router.startHotActivity(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), String.valueOf(post.id));
        HotListActivity list = FeedTestSupport.startedActivity(HotListActivity.class);
        View root = list.getWindow().getDecorView();

        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(root, "Ines") && FeedTestSupport.shows(root, "Liked")
                && FeedTestSupport.shows(root, "Tomas") && FeedTestSupport.shows(root, "Commented"));
        // a row's avatar opens that user's profile
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The test does not fix whether the liker or the commenter is the first row, which is why
        // the final check accepts either user's id.
        rows.getChildAt(0).findViewById(R.id.avatar).performClick();
        Intent profile = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(UserPostsActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getStringExtra("id").equals(String.valueOf(likerId)) || profile.getStringExtra("id").equals(String.valueOf(commenterId)));
    }
}
