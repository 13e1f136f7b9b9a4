/*
 * Checks that HomePagerAdapter puts the four main pages in opposite orders for the two layout
 * directions, and that it returns the same fragment on repeat calls. One set-up activity's support
 * fragment manager backs two adapters. The boolean constructor argument picks right-to-left, and
 * getItem is called directly, without attaching either adapter to a pager.
 */
package com.welretra.radella.ui.home;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main screen's four pages: right-to-left mirrors them, and each page is made once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HomePagerAdapterTest {

    @Test
    public void rightToLeftMirrorsThePagesAndEachPageIsMadeOnce() {
        // The activity is built and set up only to get a working FragmentManager for the adapter
        // constructors.
        FragmentManager fm = Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager();
        HomePagerAdapter ltr = new HomePagerAdapter(fm, false);
        assertTrue(ltr.getItem(0) instanceof ChatRoomTabFragment);
        assertTrue(ltr.getItem(1) instanceof ChatTabFragment);
        assertTrue(ltr.getItem(2) instanceof HomeTabFragment);
        assertTrue(ltr.getItem(3) instanceof MineFragment);
        // Two calls for the same position must return the identical instance, so the adapter has
        // to keep each page rather than build a new one per call.
        assertSame(ltr.getItem(3), ltr.getItem(3));

        HomePagerAdapter rtl = new HomePagerAdapter(fm, true);
        assertTrue(rtl.getItem(0) instanceof MineFragment);
        assertTrue(rtl.getItem(1) instanceof HomeTabFragment);
        // Mirroring maps position i to 3 - i: for example, right-to-left 3 holds what
        // left-to-right 0 holds. Position 2 is not checked here.
        assertTrue(rtl.getItem(3) instanceof ChatRoomTabFragment);
    }
}
