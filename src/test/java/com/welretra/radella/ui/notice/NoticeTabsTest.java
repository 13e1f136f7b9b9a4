package com.welretra.radella.ui.notice;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.android.material.tabs.TabLayout;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.WelretraActivity;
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

/** The home tab's notice button, the notices screen's like tab (a row opens the liked post) and its mention tab. */
@RunWith(ImAppRunner.class)
// a phone's width, so the home toolbar has room for its first two buttons beside the search bar
@org.robolectric.annotation.Config(qualifiers = "w411dp")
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
        // the main screen opens on the chat room tab; the home tab's notice button shows on its first opening
        WelretraActivity main = Robolectric.buildActivity(WelretraActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3, true);
        FeedTestSupport.waitFor(() -> main.findViewById(R.id.action_notification) != null);
        View button = main.findViewById(R.id.action_notification);
        AppTests.assertOnScreen(button);
        // it opens the notices on the like tab (no tab named)
        button.performClick();
        NoticeActivity notices = ChatRoomTabTest.started(NoticeActivity.class);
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
