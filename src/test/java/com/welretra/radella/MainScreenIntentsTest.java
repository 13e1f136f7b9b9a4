/*
 * Tests how WelretraActivity treats the intents it is opened with: a restart after a language
 * change and links built by LinkRouter. Each test grants the app's permissions, signs out of IM
 * when a user is signed in, builds the screen and waits for the guest sign-in to end. The link
 * tests then catch the activity the screen opens next through Robolectric's record of started
 * activities.
 */
package com.welretra.radella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.hyphenate.chat.EMClient;
import com.welretra.radella.widget.PagingViewPager;

import app.event.LanguageChangedEvent;
import app.link.LinkRouter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The intents the main screen is opened with: a link (a push's or a share's), its own restart. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenIntentsTest {
    @Test
    public void languageChangeReopensTheMainScreenOnItsTab() throws Exception {
        // Each test starts with a fresh sign-in; an IM user left from an earlier test in the same
        // JVM is signed out first.
        AppTests.grantPermissions();
        if (EMClient.getInstance().getCurrentUser() != null) {
            EMClient.getInstance().logout(false);
        }
        WelretraActivity activity = Robolectric.buildActivity(WelretraActivity.class).setup().get();
        AppTests.waitForSignIn();
        BottomNavigationBar bar = activity.findViewById(R.id.bottom_navigation_bar);
        // The second argument makes the selection act as a real tab selection.
        bar.selectTab(4, true);
        // what the language setting posts once the new language is saved
        EventBus.getDefault().post(LanguageChangedEvent.create());

        // All started intents are drained, and the last one that names WelretraActivity is kept as
        // the restart.
        Intent restart = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (WelretraActivity.class.getName().equals(next.getComponent().getClassName())) {
                restart = next;
            }
        }
        assertTrue("main screen restarted", restart != null);
        // The restart must clear the task, so the old main screen does not stay below the new one.
        assertNotEquals(0, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        WelretraActivity again = Robolectric.buildActivity(WelretraActivity.class, restart).setup().get();
        // Bar position 4 comes back as pager item 3, so the restart carries the tab and the new
        // screen maps it onto its pager.
        assertEquals(3, ((PagingViewPager) again.findViewById(R.id.viewpager)).getCurrentItem());
        // Waits for the new screen's sign-in to end, so none is still running when the next test
        // starts.
        AppTests.waitForSignIn();
    }

    @Test
    public void aLinkOpensTheMainScreenAndThenTheScreenItNames() throws Exception {
        AppTests.grantPermissions();
        if (EMClient.getInstance().getCurrentUser() != null) {
            EMClient.getInstance().logout(false);
        }
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        // as a push notice's link is built
        Intent link = LinkRouter.intentFromLink(application, "{\"path\":\"/user/main\",\"extra\":{\"uid\":42}}");
        // The link intent does not name a class, so the package manager resolves which activity
        // receives it; the test expects the main screen.
        android.content.pm.ActivityInfo target = application.getPackageManager().resolveActivity(link, 0).activityInfo;
        Intent main = new Intent(link).setClassName(target.packageName, target.name);
        assertEquals(WelretraActivity.class.getName(), main.getComponent().getClassName());
        WelretraActivity activity = Robolectric.buildActivity(WelretraActivity.class, main).setup().get();
        AppTests.waitForSignIn();
        Intent[] opened = new Intent[1];
        // The user page is started from the application context, not the activity, so the
        // application's record of started activities is polled.
        AppTests.waitFor(() -> {
            for (Intent next; (next = shadowOf(application).getNextStartedActivity()) != null; ) {
                if (com.welretra.radella.ui.user.UserMainActivity.class.getName().equals(next.getComponent().getClassName())) {
                    opened[0] = next;
                }
            }
            return opened[0] != null;
        });
        com.welretra.radella.ui.user.UserMainActivity page =
                Robolectric.buildActivity(com.welretra.radella.ui.user.UserMainActivity.class, opened[0]).create().get();
        assertEquals(42L, page.userId);
    }

    @Test
    public void aRecreatedMainScreenDoesNotOpenItsLinkAgain() throws Exception {
        AppTests.grantPermissions();
        if (EMClient.getInstance().getCurrentUser() != null) {
            EMClient.getInstance().logout(false);
        }
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        Intent main = new Intent(LinkRouter.intentFromLink(application, "{\"path\":\"/user/main\",\"extra\":{\"uid\":42}}"))
                .setClass(application, WelretraActivity.class);
        org.robolectric.android.controller.ActivityController<WelretraActivity> controller =
                Robolectric.buildActivity(WelretraActivity.class, main).setup();
        AppTests.waitForSignIn();
        // The link is opened exactly once after the first creation; this also drains that launch
        // before the recreation.
        AppTests.waitFor(() -> userPagesOpened(application) == 1);
        // the screen is rotated
        controller.recreate();
        // After recreate, ticks of 50 ms looper time and 20 ms real time run 50 times, about a
        // second, summing every user page opened; none may appear.
        int[] again = new int[1];
        for (int i = 0; i < 50; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            again[0] += userPagesOpened(application);
        }
        assertEquals(0, again[0]);
        AppTests.waitForSignIn();
    }

    /**
     * Drains the application's started activities and counts those for UserMainActivity, so every
     * call sees only launches made since the last one.
     */
    private static int userPagesOpened(android.app.Application application) {
        int count = 0;
        for (Intent next; (next = shadowOf(application).getNextStartedActivity()) != null; ) {
            if (com.welretra.radella.ui.user.UserMainActivity.class.getName().equals(next.getComponent().getClassName())) {
                count++;
            }
        }
        return count;
    }
}
