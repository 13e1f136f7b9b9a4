package com.welretra.radella.ui.home;

import android.content.Intent;
import android.view.View;

import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** The post's heat list names who liked and who commented the post, with why. */
@RunWith(ImAppRunner.class)
public class HotListActivityTest {

    @Test
    public void theHeatListNamesWhoLikedAndCommented() {
        FeedTestSupport.signIn();
        Store.Post post = FeedTestSupport.seedPost("storm over the bay");
        Store store = FeedTestSupport.server().store;
        synchronized (store) {
            Store.User liker = store.newUser(0);
            liker.nickname = "Ines";
            post.likes.add(liker.id);
            Store.User commenter = store.newUser(0);
            commenter.nickname = "Tomas";
            Store.Comment comment = new Store.Comment();
            comment.id = store.id();
            comment.postId = post.id;
            comment.userId = commenter.id;
            comment.content = "wild";
            store.comments.put(comment.id, comment);
        }
        // as Router.startHotActivity builds it
        Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), HotListActivity.class)
                .putExtra("postId", String.valueOf(post.id));
        HotListActivity list = Robolectric.buildActivity(HotListActivity.class, intent).setup().get();
        View root = list.getWindow().getDecorView();

        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(root, "Ines") && FeedTestSupport.shows(root, "Liked")
                && FeedTestSupport.shows(root, "Tomas") && FeedTestSupport.shows(root, "Commented"));
    }
}
