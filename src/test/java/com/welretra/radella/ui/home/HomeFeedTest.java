package com.welretra.radella.ui.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.welretra.radella.WelretraActivity;
import com.welretra.radella.ui.post.FeedTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Store;

/** The main screen's home tab: the follow feed loads from the backend and shows its cells. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @BeforeClass
    public static void backend() {
        FeedTestSupport.server();
    }

    static void collect(View v, Class<?> type, List<View> out) {
        if (type.isInstance(v) && v.isShown()) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    static boolean shows(View root, String text) {
        List<View> texts = new ArrayList<>();
        collect(root, TextView.class, texts);
        for (View v : texts) if (((TextView) v).getText().toString().contains(text)) return true;
        return false;
    }

    @Test
    public void theFollowFeedShowsTheFollowedUsersPosts() {
        Store.User me = FeedTestSupport.signIn();
        for (String text : new String[]{"first light", "second light"}) {
            Store.Post post = FeedTestSupport.seedPost(text);
            me.following.add(post.userId);
        }
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), WelretraActivity.class)
                .putExtras(com.welretra.radella.ui.base.TabArgs.create().setTab(WelretraActivity.TAB_FOLLOW_RAW_INDEX).getBundle());
        WelretraActivity main = Robolectric.buildActivity(WelretraActivity.class, intent).setup().get();
        View root = main.getWindow().getDecorView();
        // the follow feed (the home tab's first page) shows the followed users' posts, newest first
        FeedTestSupport.waitFor(() -> shows(root, "second light"));
        List<View> lists = new ArrayList<>();
        collect(root, RecyclerView.class, lists);
        RecyclerView feed = (RecyclerView) lists.get(0);
        feed.scrollToPosition(1);
        FeedTestSupport.waitFor(() -> shows(root, "first light"));
    }
}
