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

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen rebuilds itself (language change) on the tab that it showed. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenRestartTest {
    @BeforeClass
    public static void backend() {
        AppTests.backend();
    }

    @Test
    public void languageChangeReopensTheMainScreenOnItsTab() throws Exception {
        AppTests.grantPermissions();
        if (EMClient.getInstance().getCurrentUser() != null) {
            EMClient.getInstance().logout(false);
        }
        WelretraActivity activity = Robolectric.buildActivity(WelretraActivity.class).setup().get();
        AppTests.waitForSignIn();
        BottomNavigationBar bar = activity.findViewById(R.id.bottom_navigation_bar);
        bar.selectTab(4, true);
        // what the language setting posts once the new language is saved
        EventBus.getDefault().post(LanguageChangedEvent.create());

        Intent restart = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (WelretraActivity.class.getName().equals(next.getComponent().getClassName())) {
                restart = next;
            }
        }
        assertTrue("main screen restarted", restart != null);
        assertNotEquals(0, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        WelretraActivity again = Robolectric.buildActivity(WelretraActivity.class, restart).setup().get();
        assertEquals(3, ((PagingViewPager) again.findViewById(R.id.viewpager)).getCurrentItem());
        AppTests.waitForSignIn();
    }
}
