/*
 * Checks the main FunctionActivity against the test server. Each test signs in through ImApp and
 * clears AccountManager's accounts before and after, so no identities carry over between tests.
 * The screen is built through open(). The tests cover tab paging and the post button, and the
 * badges on tabs and on the toolbar menu, which menu() builds by hand. They also cover settings
 * caching, the restart on a language change, the first-run drawer (driven by settle()), and the
 * routes that open a post or notice screen. Tests that set static fields on
 * RegisterCompleteActivity or HobbyActivity reset them in finally, because those values outlive a
 * test.
 */
package com.welretra.radella.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.model.AccountManager;
import com.welretra.radella.model.bean.CooperatorBean;
import com.welretra.radella.model.bean.UserBean;
import com.welretra.radella.ui.authorize.HobbyActivity;
import com.welretra.radella.ui.contacts.ContactsActivity;
import com.welretra.radella.ui.authorize.RegisterCompleteActivity;
import com.welretra.radella.ui.home.ChatTabFragment;
import com.welretra.radella.ui.home.HomeTabFragment;
import com.welretra.radella.ui.home.MineFragment;
import com.welretra.radella.ui.home.search.discovery.SearchGuideNewActivity;
import com.welretra.radella.ui.post.postdetail.PostDetailActivity;
import com.welretra.radella.ui.readpoint.NewChatMessageEvent;
import com.welretra.radella.utils.PrefUtils;
import com.welretra.radella.widget.TabView;

import java.util.concurrent.TimeUnit;

import app.event.LanguageChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Store;

/** The other version's main screen: its tabs, badges, drawer and the post a link left pending. */
@RunWith(RobolectricTestRunner.class)
public class FunctionActivityTest {
    /**
     * The signed-in user's id from ImApp.signIn, used to look them up on the server and to address
     * IM messages.
     */
    private long me;

    @Before
    public void signIn() throws Exception {
        AppTests.grantPermissions();
        me = ImApp.signIn();
        // Cleared so each screen loads the identities from the server itself instead of reusing
        // ones left in the singleton.
        AccountManager.getInstance().setAccounts(null);
    }

    /** The identities loaded here are this test's user's: later tests in this JVM start without. */
    @After
    public void forgetAccounts() {
        AccountManager.getInstance().setAccounts(null);
    }

    private static FunctionActivity open() {
        // setup() runs the activity through create, start and resume, so the screen is laid out
        // and its start-up requests are under way.
        return Robolectric.buildActivity(FunctionActivity.class).setup().get();
    }

    private static ViewPager pager(FunctionActivity activity) {
        // The pager sits inside the TabView, so it is reached through that view rather than by its
        // own id.
        return ((TabView) activity.findViewById(R.id.tab_view)).getViewPager();
    }

    @Test
    public void opensOnTheHomeTabUnderTheSignedInIdentity() {
        // The nickname is set on the server before the screen opens, so the title the screen later
        // sets from the server can match it.
        ShellTests.server().store.user(me).nickname = "function-" + me;
        FunctionActivity activity = open();
        ViewPager pager = pager(activity);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((TabView.TabPagerAdapter) pager.getAdapter()).getItem(0) instanceof HomeTabFragment);
        // the account's identities come from the server; the signed-in one names the screen
        AppTests.waitFor(() -> ("function-" + me).contentEquals(activity.getTitle()));
        // The new user is expected to have a single identity on the server.
        assertEquals(1, AccountManager.getInstance().getAccounts().getEmbedded().getIdentities().size());
    }

    @Test
    public void eachTabShowsItsPageAndThePostButtonOnlyOnHome() {
        FunctionActivity activity = open();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs_toolbar);
        ViewPager pager = pager(activity);
        tabs.getTabAt(1).select();
        // Selecting a tab posts the page change; idling the main looper applies it before the
        // pager is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((TabView.TabPagerAdapter) pager.getAdapter()).getItem(1) instanceof ChatTabFragment);
        assertEquals(View.GONE, activity.getFab().getVisibility());
        tabs.getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(((TabView.TabPagerAdapter) pager.getAdapter()).getItem(3) instanceof MineFragment);
        tabs.getTabAt(0).select();
        // No looper idle here: the button is expected to show again as soon as the home tab is
        // selected.
        assertEquals(View.VISIBLE, activity.getFab().getVisibility());
    }

    @Test
    public void theTabsAndToolbarShowNoCountOrMarkUntilThereIsOne() {
        FunctionActivity activity = open();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs_toolbar);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            AppTests.assertOnScreen(tab.findViewById(R.id.iv_icon));
            // tv_tab_dot is the count text, hidden while nothing is unread.
            assertEquals(View.GONE, tab.findViewById(R.id.tv_tab_dot).getVisibility());
            // the mine tab's mark is the code's (a user with no portrait); each is a small dot
            View dot = tab.findViewById(R.id.iv_tab_dot);
            if (i != 3) {
                assertEquals(View.GONE, dot.getVisibility());
            }
            // Each dot must be under a quarter of the icon's width: with a 48-pixel icon, a dot
            // must be narrower than 12.
            assertTrue(dot.getLayoutParams().width < tab.findViewById(R.id.iv_icon).getLayoutParams().width / 4);
        }
        android.view.Menu menu = menu(activity);
        assertEquals(3, menu.size());
        assertEquals(activity.getString(R.string.search), menu.getItem(0).getTitle().toString());
        assertEquals(activity.getString(R.string.hot), menu.getItem(1).getTitle().toString());
        assertEquals(activity.getString(R.string.setting), menu.getItem(2).getTitle().toString());
        // The hot item has a dot view of its own, hidden while there is nothing new.
        assertEquals(View.GONE, menu.findItem(R.id.menu_hot).getActionView().findViewById(R.id.tv_tab_dot).getVisibility());
    }

    @Test
    public void aNewChatMessageShowsTheUnreadCountOnTheMessageTab() {
        FunctionActivity activity = open();
        // A received text message from a new user is saved in the local IM store first, so the
        // count the screen takes on the event includes it and reads 1.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(String.valueOf(ShellTests.server().store.newUser(1).id));
        message.setTo(String.valueOf(me));
        message.addBody(new EMTextMessageBody("hello"));
        EMClient.getInstance().chatManager().saveMessage(message);

        // The event names the signed-in user's id as a string, the same id the message was sent
        // to.
        EventBus.getDefault().post(new NewChatMessageEvent(String.valueOf(me)));
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs_toolbar);
        TextView count = tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_tab_dot);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("1", count.getText().toString());
    }

    /** The screen's toolbar menu as it builds and prepares it (the home tab shows it in its own toolbar). */
    private static android.view.Menu menu(FunctionActivity activity) {
        // A MenuBuilder gives a menu outside any toolbar, so the screen's create and prepare calls
        // can run on it directly. Each call builds a new menu from the screen's current state.
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static int searchDot(android.view.Menu menu) {
        return menu.findItem(R.id.menu_search).getActionView().findViewById(R.id.tv_tab_dot).getVisibility();
    }

    @Test
    public void newSearchTagsShowADotOnSearchUntilItIsOpened() {
        FunctionActivity activity = open();
        // The tags come from the server, so the dot is polled with a freshly built menu on each
        // try.
        AppTests.waitFor(() -> searchDot(menu(activity)) == View.VISIBLE);
        menu(activity).findItem(R.id.menu_search).getActionView().performClick();
        // A new menu built after the click still shows no dot, so the cleared mark is kept by the
        // screen, not only in the old view.
        assertEquals(View.GONE, searchDot(menu(activity)));
        assertEquals(SearchGuideNewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUsersSettingsAreFetchedOnceAndThenKept() {
        // The server is told the user's settings before the first screen opens, so the first fetch
        // returns Arabic.
        ShellTests.server().store.v2Settings.put(me, Store.o("language", "Arabic", "mute", true));
        open();
        AppTests.waitFor(() -> PrefUtils.getSettings() != null);
        assertEquals("Arabic", PrefUtils.getSettings().getLanguage());
        // a cached copy is not asked for again
        ShellTests.server().store.v2Settings.put(me, Store.o("language", "English"));
        // Accounts are cleared so the second screen does its full start-up load again, while the
        // settings stay cached in PrefUtils.
        AccountManager.getInstance().setAccounts(null);
        open();
        // the accounts, asked for after the settings would be, have come; and a little more time
        AppTests.waitFor(() -> AccountManager.getInstance().getAccounts() != null);
        // Another 500 ms after the accounts arrive gives a late settings request time to land; had
        // one landed, the language would now read English.
        long until = System.currentTimeMillis() + 500;
        AppTests.waitFor(() -> System.currentTimeMillis() > until);
        assertEquals("Arabic", PrefUtils.getSettings().getLanguage());
    }

    @Test
    public void aLanguageChangeReopensTheScreen() {
        FunctionActivity activity = open();
        EventBus.getDefault().post(LanguageChangedEvent.create());
        // The screen finishes as the event is delivered, so no wait is needed before the check.
        assertTrue(activity.isFinishing());
        assertEquals(FunctionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the drawer's slide to its end (the view is never drawn here, which would drive it). */
    private static void settle(DrawerLayout drawer) {
        // Sixty steps of 16 ms, about 960 ms of animation time, each followed by computeScroll to
        // move the drawer's scroller on.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void theFirstStartOpensTheDrawerAndBackClosesItBeforeLeaving() {
        // Setting this pref to false makes the screen open its drawer on start.
        PrefUtils.putBoolean("draw_layout_has_show", false);
        FunctionActivity activity = open();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer; the second back, with the drawer closed, leaves
        // the screen.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(activity.isFinishing());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPendingPostOpensThePostScreenOnceTheAccountsAreLoaded() {
        FunctionActivity activity = open();
        // the screen's own account load ends first; then none are loaded when the sign-in ends
        AppTests.waitFor(() -> AccountManager.getInstance().getAccounts() != null);
        AccountManager.getInstance().setAccounts(null);
        // launchWithSetup reads these static values: the user has finished the tour and post "42"
        // is pending.
        RegisterCompleteActivity.currentUser = new Gson().fromJson("{\"tourCompleted\":true}", UserBean.class);
        HobbyActivity.pendingPostId = "42";
        try {
            // With the accounts cleared, the route waits for them to load, so the started post
            // screen is polled for.
            FunctionActivity.launchWithSetup(activity);
            AppTests.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(PostDetailActivity.class.getName(), next.getComponent().getClassName());
            // The pending id "42" is passed on as the long 42.
            assertEquals(42L, next.getLongExtra("postId", 0));
        } finally {
            RegisterCompleteActivity.currentUser = null;
            HobbyActivity.pendingPostId = null;
        }
    }

    @Test
    public void aNoticesTapOpensItsScreenThroughTheMainScreen() {
        // as MyGcmListenerService builds the tap of a notice to the signed-in identity
        Intent tap = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.welretra.radella.WelcomeActivity.class)
                .putExtra("router", true).putExtra("key_intent_class", ContactsActivity.class)
                .putExtra("targetId", String.valueOf(me));
        // With the router extras, WelcomeActivity hands the tap on to the main screen rather than
        // opening the target itself.
        com.welretra.radella.WelcomeActivity welcome = Robolectric.buildActivity(com.welretra.radella.WelcomeActivity.class, tap).setup().get();
        AppTests.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(FunctionActivity.class.getName(), main.getComponent().getClassName());

        FunctionActivity activity = Robolectric.buildActivity(FunctionActivity.class, main).setup().get();
        // The target screen is started during setup itself, so it is read without waiting.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("key_intent_class"));
        assertFalse(next.hasExtra("targetId"));
    }

    @Test
    public void aPartnersPostLinkOpensThePostOverTheMainScreen() {
        // A post-type partner link with id "7" is expected to open the post screen with postId 7
        // as soon as the screen is set up.
        RegisterCompleteActivity.cooperator = new Gson().fromJson("{\"operateType\":\"post\",\"operateId\":\"7\"}", CooperatorBean.class);
        try {
            FunctionActivity activity = open();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(PostDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(7L, next.getLongExtra("postId", 0));
        } finally {
            RegisterCompleteActivity.cooperator = null;
        }
    }

    @Test
    public void aPartnersPostOpensOnceNotOnEachNewMainScreen() {
        RegisterCompleteActivity.cooperator = new Gson().fromJson("{\"operateType\":\"post\",\"operateId\":\"7\"}", CooperatorBean.class);
        try {
            // The first screen uses the link up; its started post screen is taken off the queue.
            shadowOf(open()).getNextStartedActivity();
            // the screen as a language change or a role switch starts it again
            assertNull(shadowOf(open()).getNextStartedActivity());
        } finally {
            RegisterCompleteActivity.cooperator = null;
        }
    }

    @Test
    public void aPendingPostOpensAtOnceWhenTheAccountsAreLoaded() {
        FunctionActivity activity = open();
        // The accounts are already loaded here, so unlike the test above, launchWithSetup opens
        // the post at once and no wait is needed.
        AppTests.waitFor(() -> AccountManager.getInstance().getAccounts() != null);
        RegisterCompleteActivity.currentUser = new Gson().fromJson("{\"tourCompleted\":true}", UserBean.class);
        HobbyActivity.pendingPostId = "42";
        try {
            FunctionActivity.launchWithSetup(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(PostDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(42L, next.getLongExtra("postId", 0));
        } finally {
            RegisterCompleteActivity.currentUser = null;
            HobbyActivity.pendingPostId = null;
        }
    }
}
