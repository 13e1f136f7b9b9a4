/*
 * Tests the main screen's badges, back rule and tab links, and how it reacts to publish failures
 * and contact changes. Before each test the app's permissions are granted and any IM user is
 * signed out. start builds the screen and waits for the guest sign-in. Tests that change static
 * state, such as the live room id or the publish queue, restore it in finally blocks, so later
 * tests in the same JVM start clean.
 */
package com.welretra.radella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.hyphenate.chat.EMClient;
import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.PublishPostParam;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.background.PostOperation;
import com.welretra.radella.background.PostPublishManager;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.listener.ImMessageListenerTest;
import com.welretra.radella.im.livebroadcast.LiveFloatingWindow;
import com.welretra.radella.ui.base.TabArgs;
import com.welretra.radella.ui.home.HomeTabFragment;
import com.welretra.radella.ui.home.SignedGuideLogic;
import com.welretra.radella.ui.user.UserMainActivity;
import com.welretra.radella.widget.PagingViewPager;

import app.link.LinkRouter;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's badges, back rule, tab links and what it hears of the background (publish
 * failures, contacts), beside WelretraActivityTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenStateTest {
    @Before
    public void freshInstall() throws Exception {
        AppTests.grantPermissions();
        if (EMClient.getInstance().getCurrentUser() != null) {
            EMClient.getInstance().logout(false);
        }
    }

    /**
     * Building the screen starts a guest sign-in. Waiting for it here means no test acts on a
     * half-signed-in session and no sign-in runs on into the next test.
     */
    private static ActivityController<WelretraActivity> start(Intent intent) {
        ActivityController<WelretraActivity> main = Robolectric.buildActivity(WelretraActivity.class, intent).setup();
        AppTests.waitForSignIn();
        return main;
    }

    @Test
    public void aGuestSeesTheBadgeOnTheMineTabEvenOnceItWasOpenedToday() {
        // (which hides the sign-in reminder's badge)
        SignedGuideLogic.setClickedToday(RuntimeEnvironment.getApplication());
        WelretraActivity activity = start(null).get();
        ViewGroup items = activity.findViewById(R.id.bottom_navigation_bar)
                .findViewById(R.id.bottom_navigation_bar_item_container);
        // The badge view of the fifth bar item, position 4.
        View badge = items.getChildAt(4).findViewById(R.id.fixed_bottom_navigation_badge);
        AppTests.waitFor(() -> badge.getVisibility() == View.VISIBLE);
    }

    @Test
    public void backInALiveRoomKeepsTheAppRunning() {
        WelretraActivity activity = start(null).get();
        // A non-zero live room id makes the screen treat a live room as open. It is reset in
        // finally because the field is static.
        LiveFloatingWindow.liveRoomId = 7;
        try {
            // Two presses: a single press might only arm a double-back exit, so the second checks
            // that the screen still does not finish.
            activity.onBackPressed();
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
        } finally {
            LiveFloatingWindow.liveRoomId = 0;
        }
    }

    @Test
    public void aLinkToTheMessageTabOpensTheContactsTab() {
        Intent link = LinkRouter.intentFromLink(RuntimeEnvironment.getApplication(),
                "{\"path\":\"/main/main\",\"extra\":{\"tab\":\"message\"}}");
        ActivityController<WelretraActivity> main = start(new Intent(link).setClass(RuntimeEnvironment.getApplication(), WelretraActivity.class));
        // the link's route opens the main screen (a single task) again, with the tab
        Intent[] routed = new Intent[1];
        // The route opens WelretraActivity again; Robolectric only records that start, so the
        // intent is delivered below with newIntent.
        AppTests.waitFor(() -> (routed[0] = shadowOf(main.get()).getNextStartedActivity()) != null);
        assertEquals(WelretraActivity.class.getName(), routed[0].getComponent().getClassName());
        main.newIntent(routed[0]);
        // The message tab link ends on pager item 1.
        assertEquals(1, ((PagingViewPager) main.get().findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void aLinkToAPageOfTheHomeTabOpensThatPage() {
        // open on the home tab, whose pages come once it shows
        ActivityController<WelretraActivity> main = start(new Intent(RuntimeEnvironment.getApplication(), WelretraActivity.class)
                .putExtras(TabArgs.create().setTab(WelretraActivity.TAB_FOLLOW_RAW_INDEX).getBundle()));
        Fragment home = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeTabFragment) home = f;
        }
        TabLayout pages = home.getView().findViewById(R.id.tabs);
        // The home tab's page tabs appear only after it shows, so the test waits until
        // TAB_RECOMMEND exists. It is the page selected by default.
        AppTests.waitFor(() -> pages.getTabCount() > HomeTabFragment.TAB_RECOMMEND);
        assertEquals(HomeTabFragment.TAB_RECOMMEND, pages.getSelectedTabPosition());
        Intent link = LinkRouter.intentFromLink(RuntimeEnvironment.getApplication(),
                "{\"path\":\"/main/main\",\"extra\":{\"tab\":\"home\",\"subtab\":\"following\"}}");
        // A link that reaches the screen already open also goes through routing, which starts the
        // screen once more with the tab to show.
        main.newIntent(new Intent(link).setClass(main.get(), WelretraActivity.class));
        Intent[] routed = new Intent[1];
        AppTests.waitFor(() -> (routed[0] = shadowOf(main.get()).getNextStartedActivity()) != null);
        main.newIntent(routed[0]);
        AppTests.waitFor(() -> pages.getSelectedTabPosition() == 0); // the following page
    }

    @Test
    public void aLinkThatReachesTheOpenMainScreenOpensTheScreenItNames() {
        ActivityController<WelretraActivity> main = start(null);
        // a push tapped while the main screen (a single task) is open
        Intent link = LinkRouter.intentFromLink(RuntimeEnvironment.getApplication(),
                "{\"path\":\"/user/main\",\"extra\":{\"uid\":43}}");
        main.newIntent(new Intent(link).setClass(main.get(), WelretraActivity.class));
        Intent[] opened = new Intent[1];
        // Started activities are taken one per poll until one is the user page, skipping any other
        // launch made first.
        AppTests.waitFor(() -> (opened[0] = shadowOf(main.get()).getNextStartedActivity()) != null
                && UserMainActivity.class.getName().equals(opened[0].getComponent().getClassName()));
        assertEquals(43L, opened[0].getLongExtra("uid", 0));
    }

    @Test
    public void aPostTheServerRefusesShowsItsReasonOnTheMainScreen() {
        WelretraActivity activity = start(null).get();
        PublishPostParam empty = new PublishPostParam();
        empty.type = 1;
        empty.content = "";
        // An image post with no images and empty content, which the server refuses.
        PostOperation refused = PostOperation.getImageOperation(Collections.emptyList(), empty);
        PostPublishManager.getInstance().append(refused);
        try {
            // The toast is the app's failure text with the server's reason appended in brackets.
            String tip = activity.getString(R.string.post_param_publish_fail) + "[the post is empty]";
            AppTests.waitFor(() -> tip.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // (a running operation can't be deleted)
            AppTests.waitFor(() -> refused.getProcessState() == PostOperation.STATE_FAIL);
            // Waiting for STATE_FAIL first matters: the manager can't delete a running operation,
            // and a leftover one would stay queued for later tests.
            PostPublishManager.getInstance().delete(refused);
        }
    }

    @Test
    public void aFollowCountsOnTheUsersFollowingCount() {
        // Syncs counts completed contact syncs, heard through EventBus while it is registered.
        ImMessageListenerTest.Syncs syncs = new ImMessageListenerTest.Syncs();
        EventBus.getDefault().register(syncs);
        try {
            start(null);
            // the session's own contact sync ends first: its older answer would replace the follow's
            AppTests.waitFor(() -> syncs.done.get() > 0);
        } finally {
            EventBus.getDefault().unregister(syncs);
        }
        long other;
        synchronized (KitTestSupport.SERVER.store) {
            other = KitTestSupport.SERVER.store.newUser(3).id;
        }
        UserSessionManager session = UserSessionManager.getInstance(RuntimeEnvironment.getApplication());
        ContactsManager contacts = ContactsManager.getInstance();
        // blockingFirst waits for the server to answer the follow.
        contacts.followUser(FollowParam.follow(other)).blockingFirst();
        // the contacts list posts its change, and the main screen counts it into the user's record
        AppTests.waitFor(() -> contacts.isMyContact(other)
                && session.getCurrentUser().role.followingcount == contacts.getContactCount());
    }
}
