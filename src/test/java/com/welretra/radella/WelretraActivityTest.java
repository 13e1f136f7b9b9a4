package com.welretra.radella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.hyphenate.chat.EMClient;
import com.sytavik.welretra.repository.UserSessionManager;
import com.sytavik.welretra.protocol.model.PublishPostParam;
import com.welretra.radella.background.PostOperation;
import com.welretra.radella.background.PostPublishManager;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.im.evententity.Counter;
import com.welretra.radella.ui.post.FeedTestSupport;
import com.welretra.radella.ui.post.publishpost.FloatingPublish;
import com.welretra.radella.widget.PagingViewPager;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelretraActivityTest {
    private WelretraActivity activity;
    private BottomNavigationBar bar;
    private PagingViewPager pager;

    @Before
    public void open() throws Exception {
        AppTests.grantPermissions();
        // IM keeps the user that an earlier test in this JVM signed in; the screen starts as on a
        // fresh install, without one
        if (EMClient.getInstance().getCurrentUser() != null) {
            EMClient.getInstance().logout(false);
        }
        activity = Robolectric.buildActivity(WelretraActivity.class).setup().get();
        // the main screen signs a guest in
        AppTests.waitForSignIn();
        bar = activity.findViewById(R.id.bottom_navigation_bar);
        pager = activity.findViewById(R.id.viewpager);
    }

    @Test
    public void barPositionsMapToPagesAndThePostSlotKeepsTheTab() {
        bar.selectTab(3, true);
        assertEquals(2, pager.getCurrentItem());
        bar.selectTab(4, true);
        assertEquals(3, pager.getCurrentItem());
        // the post slot opens posting (or sign-in) and gives the selection back to the tab shown
        bar.selectTab(2, true);
        assertEquals(4, bar.getCurrentSelectedPosition());
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void unreadCountShowsOnTheContactsBadge() {
        // the main screen signs the guest in to IM too, and then posts IM's own count (none, which
        // hides the badge): that settles first, so it can't come after the count below
        UserSessionManager session = UserSessionManager.getInstance(activity);
        AppTests.waitFor(() -> IMManager.getInstance().getCurrentUserId() == session.getCurrentUserId()
                && String.valueOf(session.getCurrentUserId()).equals(EMClient.getInstance().getCurrentUser()));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        EventBus.getDefault().post(new Counter(12));
        // the badge shows with a 200 ms animation
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        TextView badge = FeedTestSupport.withText(bar, TextView.class, "12");
        assertNotNull("badge with the count", badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void backNeedsASecondPressWithinTwoSeconds() {
        // a signed-in user's second press leaves the app
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPostWaitingInTheQueueTakesTheBackPressFirst() {
        PostOperation failed = PostOperation.getImageOperation(
                Collections.singletonList(new File(activity.getCacheDir(), "missing.png").getPath()), new PublishPostParam());
        PostPublishManager.getInstance().append(failed);
        try {
            View fab = activity.findViewById(R.id.float_button);
            AppTests.waitFor(() -> fab.getVisibility() == View.VISIBLE);
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertNotNull(activity.getSupportFragmentManager()
                    .findFragmentByTag(FloatingPublish.ExitPublishDialog.class.getSimpleName()));
            assertFalse(activity.isFinishing());
        } finally {
            // a running operation can't be deleted: wait for the missing file to fail it
            AppTests.waitFor(() -> failed.getProcessState() == PostOperation.STATE_FAIL);
            PostPublishManager.getInstance().delete(failed);
            AppTests.waitFor(() -> !PostPublishManager.getInstance().getOperations().contains(failed));
        }
    }
}
