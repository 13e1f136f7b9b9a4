package com.welretra.radella.ui.notice;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.home.ChatRoomTabTest;
import com.welretra.radella.ui.notice.tabs.PraiseNoticeTab;
import com.welretra.radella.ui.notice.tabs.QuoteNoticeTab;
import com.welretra.radella.ui.post.FeedTestSupport;
import com.welretra.radella.ui.post.postdetail.PostDetailActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Store;

/** The notices screen's like tab (a row opens the liked post) and its mention tab. */
@RunWith(ImAppRunner.class)
public class NoticeTabsTest {

    @Test
    public void theLikeTabOpensTheLikedPostAndTheMentionTabShowsTheMention() {
        Store.User me = FeedTestSupport.signIn();
        Store.Post post = FeedTestSupport.seedPost("feed5 my sunset");
        Store store = FeedTestSupport.server().store;
        synchronized (store) {
            post.userId = me.id;
            Store.User liker = store.newUser(0);
            liker.nickname = "feed5 liker";
            store.notice(me.id, liker.id, 0, 0, post.id, 0, "", "", 0);
            store.notice(me.id, store.newUser(0).id, 2, 0, post.id, 0, "feed5 look @you", "", 0);
        }
        // the home tab's notice button (no tab named: the like tab)
        Activity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NoticeActivity.start(home, 1, 0, 1, null);
        NoticeActivity notices = FeedTestSupport.startedActivity(NoticeActivity.class);
        // a tab asks for its notices 500 ms after it is shown
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        View likes = page(notices, PraiseNoticeTab.class);
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(likes, "feed5 liker"));
        cell((ViewGroup) likes).performClick();
        PostDetailActivity detail = ChatRoomTabTest.started(PostDetailActivity.class);
        assertEquals(post.id, detail.getIntent().getLongExtra("postId", 0));

        ((TabLayout) notices.findViewById(R.id.tablayout)).getTabAt(2).select();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View mentions = page(notices, QuoteNoticeTab.class);
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(mentions, "feed5 look @you"));
    }

    private static View page(NoticeActivity notices, Class<?> type) {
        for (Fragment f : notices.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no tab " + type);
    }

    private static View cell(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof UINoticeCell) return child;
            if (child instanceof ViewGroup) {
                View found = cell((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }
}
