/*
 * Opens the VIP filter screen, picks a constellation in the second pager tab, confirms, and
 * captures the search filter the confirm posts on the default EventBus. The test is a subscriber
 * only around the confirm call, so posted holds the event that call produced.
 */
package com.welretra.radella.ui.home.search.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.home.search.SliderDialogFragment;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The VIP filter: a constellation picked in its tab goes out with the confirm as the search filter. */
@RunWith(ImAppRunner.class)
public class VIPFilterActivityTest {
    /**
     * Last filter received while this test is registered on the bus.
     */
    private SliderDialogFragment.SearchFilterParams posted;

    @Subscribe
    public void onEvent(SliderDialogFragment.SearchFilterParams params) {
        posted = params;
    }

    @Test
    public void postsThePickedConstellation() {
        VIPFilterActivity filter = Robolectric.buildActivity(VIPFilterActivity.class).setup().get();
        ViewPager pager = filter.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        // Runs the main looper's pending work so the page for tab 1 is built before the test looks
        // for its list.
        ShadowLooper.idleMainLooper();
        FeedTestSupport.waitFor(() -> FeedTestSupport.shows(filter.getWindow().getDecorView(), "Leo"));
        ListView constellations = findList(filter.getWindow().getDecorView(), "Leo");
        // Position and id 4 are the row expected to read Leo, which the assertion on the posted
        // constellation checks.
        constellations.performItemClick(null, 4, 4);

        // Subscribers with EventBus's default thread mode are called on the posting thread during
        // post, so posted is set before the confirm call returns.
        EventBus.getDefault().register(this);
        try {
            filter.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_confirm));
        } finally {
            // Unregistering in finally keeps this instance off the default bus for later tests,
            // even if the confirm throws.
            EventBus.getDefault().unregister(this);
        }
        assertEquals("Leo", posted.getConstellation());
        assertNull(posted.getCountry());
        assertTrue(filter.isFinishing());
    }

    /**
     * Depth-first search for the first ListView whose content shows text; null if none does.
     */
    private static ListView findList(View root, String text) {
        if (root instanceof ListView && FeedTestSupport.shows(root, text)) return (ListView) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
