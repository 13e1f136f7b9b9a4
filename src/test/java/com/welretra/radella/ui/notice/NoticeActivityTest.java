package com.welretra.radella.ui.notice;

import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import stubs.server.Store;

/** The notices screen's comment tab lists the comments others left on the user's posts. */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @BeforeClass
    public static void backend() {
        FeedTestSupport.server();
    }

    @Test
    public void theCommentTabListsCommentsOnMyPosts() {
        Store.User me = FeedTestSupport.signIn();
        Store.Post post = FeedTestSupport.seedPost("my morning run");
        Store store = FeedTestSupport.server().store;
        synchronized (store) {
            post.userId = me.id;
            store.notice(me.id, store.newUser(0).id, 1, 0, post.id, 0, "great pace!", "", 0);
        }

        // the home tab's notice button starts it from its screen
        android.app.Activity home = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        NoticeActivity.start(home, 0, 1, 0, NoticeActivity.COMMENT_KEY);
        NoticeActivity notices = FeedTestSupport.startedActivity(NoticeActivity.class);

        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(notices.getWindow().getDecorView(), "great pace!"));
    }
}
