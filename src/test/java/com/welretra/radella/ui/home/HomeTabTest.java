/*
 * Runs the main activity against the stub backend store to check several things: the home tab's
 * fixed and block tabs, the search toolbar, the Mine tab's nickname and coin count, and the reward
 * menu action. Each test signs in through FeedTestSupport and edits Store records while
 * synchronized on the store it shares with the stub server. It then builds WelretraActivity with
 * Robolectric. Because the views fill in after loading, it polls with waitFor until they show the
 * expected text rather than asserting right away.
 */
package com.welretra.radella.ui.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.android.material.tabs.TabLayout;
import com.welretra.radella.R;
import com.welretra.radella.WelretraActivity;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.base.TabArgs;
import com.welretra.radella.ui.post.FeedTestSupport;
import com.welretra.radella.ui.user.WorldActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** The main screen's home tab (recommended videos, the backend's block tabs, the search bar) and its Mine tab. */
@RunWith(ImAppRunner.class)
public class HomeTabTest {

    @Test
    public void theRecommendPageAndABlockTabShowTheirPostsAndTheSearchBarOpensTheWorldScreen() {
        // Seeds two posts. The clip is made the most liked video, so it heads the recommend page.
        // The dish is put into a category, so it should appear under a backend block tab.
        FeedTestSupport.signIn();
        Store.Post clip = FeedTestSupport.seedPost("feed5 trending clip");
        Store.Post dish = FeedTestSupport.seedPost("feed5 block dish");
        synchronized (FeedTestSupport.server().store) {
            clip.type = 1;
            // the recommendations come most liked first
            for (long i = 1; i <= 1000; i++) clip.likes.add(-i);
            // The test expects a post in category 5 to show under the "Food" block tab selected
            // later.
            dish.categoryId = 5;
        }
        // The cleanup sits in finally, so the posts are marked deleted even when an assertion
        // inside recommendAndBlock throws.
        try {
            recommendAndBlock();
        } finally {
            // the most liked video and the block stay out of later tests' feeds
            synchronized (FeedTestSupport.server().store) {
                clip.deleted = true;
                dish.deleted = true;
            }
        }
    }

    /**
     * Opens the main activity on the bottom tab TAB_FOLLOW_RAW_INDEX and finds its
     * HomeTabFragment. It checks the recommend page and the Food block each show their seeded
     * post, then clicks the toolbar and expects WorldActivity to start.
     */
    private void recommendAndBlock() {
        // TabArgs turns the chosen tab index into the extras bundle that selects the bottom tab
        // the activity opens on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelretraActivity.class)
                .putExtras(TabArgs.create().setTab(WelretraActivity.TAB_FOLLOW_RAW_INDEX).getBundle());
        WelretraActivity main = Robolectric.buildActivity(WelretraActivity.class, intent).setup().get();
        HomeTabFragment home = null;
        // If several HomeTabFragments were present, the last one wins. If none is found, home
        // stays null and the next assertion fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeTabFragment) home = (HomeTabFragment) f;
        }
        assertNotNull(home);
        View root = home.getView();
        TabLayout tabs = root.findViewById(R.id.tabs);
        // the tabs are built once the blocks come (from the cache or the backend)
        FeedTestSupport.waitFor(() -> tabs.getTabCount() > HomeTabFragment.TAB_RECOMMEND);
        // After the wait, getTabAt(TAB_RECOMMEND) is within range, so it does not return null and
        // select() cannot throw.
        tabs.getTabAt(HomeTabFragment.TAB_RECOMMEND).select();
        // the three fixed tabs name what they hold
        assertTrue(FeedTestSupport.shows(tabs, "Following") && FeedTestSupport.shows(tabs, "Videos") && FeedTestSupport.shows(tabs, "Pictures"));
        // The recommend page loads its posts asynchronously, so the clip's caption is awaited
        // rather than asserted.
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(root, "feed5 trending clip"));

        // the backend's blocks follow the three fixed tabs, each with its own posts
        FeedTestSupport.waitFor(() -> tab(tabs, "Food") != null);
        // tab() matches tabs by their custom TextView title. The preceding wait guarantees it is
        // non-null here.
        tab(tabs, "Food").select();
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(root, "feed5 block dish"));

        // Clicking the toolbar must start WorldActivity. The assertion only needs
        // ChatRoomTabTest.started to return a non-null instance of it.
        root.findViewById(R.id.toolbar).performClick();
        assertTrue(ChatRoomTabTest.started(WorldActivity.class) != null);
    }

    /**
     * Changes the signed-in user's nickname in the store before the activity starts, so the Mine
     * tab's load fetches the new name.
     */
    @Test
    public void theMineTabShowsTheSignedInUser() {
        Store.User me = FeedTestSupport.signIn();
        synchronized (FeedTestSupport.server().store) {
            me.nickname = "feed5 mine name";
        }
        WelretraActivity main = Robolectric.buildActivity(WelretraActivity.class).setup().get();
        BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);
        // Passing true for the listener flag makes the bar notify the activity as a real tap
        // would, switching to the page at bar position 4.
        bar.selectTab(4, true);
        // Every fragment is scanned on each poll because the MineFragment may not be added yet, or
        // may have no view yet. Only one whose existing view shows the name ends the wait.
        FeedTestSupport.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof MineFragment && f.getView() != null && FeedTestSupport.shows(f.getView(), "feed5 mine name")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void theMineTabShowsTheCoinsTheBackendHolds() {
        Store.User me = FeedTestSupport.signIn();
        synchronized (FeedTestSupport.server().store) {
            // Set under the store lock before the activity starts, so the Mine tab's first load
            // reads 37.
            me.coins = 37;
        }
        WelretraActivity main = Robolectric.buildActivity(WelretraActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(4, true);
        // coinView is looked up again inside the condition because the fragment and its view can
        // appear between polls. contentEquals compares with whatever CharSequence the TextView
        // holds.
        FeedTestSupport.waitFor(() -> coinView(main) != null && "37".contentEquals(coinView(main).getText()));
        // Holding the right text is not enough: the coin view must also be visible on screen.
        com.welretra.radella.AppTests.assertOnScreen(coinView(main));
    }

    /**
     * Returns the coin TextView of the first MineFragment that has a view, or null while none has
     * one.
     */
    private static android.widget.TextView coinView(WelretraActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment && f.getView() != null) return f.getView().findViewById(R.id.coin);
        }
        return null;
    }

    /**
     * Makes the signed-in user the post's author and records a type-3 notice to them from a second
     * user on that post. It then opens the main activity and triggers the reward-coin menu item.
     * The RewardsActivity that starts must list the patron and the reward line.
     */
    @Test
    public void theRewardActionOpensTheRewardsMyPostsReceived() {
        Store.User me = FeedTestSupport.signIn();
        Store.Post post = FeedTestSupport.seedPost("feed5 rewarded sketch");
        Store store = FeedTestSupport.server().store;
        synchronized (store) {
            post.userId = me.id;
            Store.User patron = store.newUser(0);
            patron.nickname = "feed5 patron";
            // The notice's final argument, 30, is the number expected at the end of "Rewarded your
            // post 30".
            store.notice(me.id, patron.id, 3, 0, post.id, 0, "", "", 30);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelretraActivity.class)
                .putExtras(TabArgs.create().setTab(WelretraActivity.TAB_FOLLOW_RAW_INDEX).getBundle());
        WelretraActivity main = Robolectric.buildActivity(WelretraActivity.class, intent).setup().get();
        // clickMenuItem invokes the activity's options-item handling directly, without needing a
        // toolbar view to tap.
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_reward_coin);

        com.welretra.radella.ui.notice.RewardsActivity rewards = ChatRoomTabTest.started(com.welretra.radella.ui.notice.RewardsActivity.class);
        View root = rewards.getWindow().getDecorView();
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(root, "feed5 patron"));
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(root, "Rewarded your post 30"));
    }

    /**
     * Walks the tabs by index and returns the first whose custom view is a TextView with exactly
     * this title. Tabs with no custom view, or a non-TextView one, never match. The result is null
     * when nothing matches.
     */
    private static TabLayout.Tab tab(TabLayout tabs, String title) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View custom = tabs.getTabAt(i).getCustomView();
            if (custom instanceof android.widget.TextView && title.contentEquals(((android.widget.TextView) custom).getText())) {
                return tabs.getTabAt(i);
            }
        }
        return null;
    }
}
