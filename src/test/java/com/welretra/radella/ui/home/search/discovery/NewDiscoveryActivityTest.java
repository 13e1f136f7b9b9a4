/*
 * Walks the discovery screen's three pager tabs in order on one activity: groups, users and
 * channels. First the store gets two users, with birthdays about 30 and 90 years back, and one
 * channel hosted by the younger. This gives the user tab's age filter one user to keep and one to
 * drop. Menu items go straight to onOptionsItemSelected, and the filter dialog is reached through
 * the fragment tagged "slider".
 */
package com.welretra.radella.ui.home.search.discovery;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.home.search.SearchTests;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import stubs.server.Store;

/** The discovery tabs: the group tab's empty state and add, the users of the filter, the channels. */
@RunWith(ImAppRunner.class)
public class NewDiscoveryActivityTest {

    @Test
    public void addsAGroupAndListsTheUsersOfTheFilterAndTheChannels() {
        FeedTestSupport.signIn();
        Store.User young = SearchTests.user("Young Discoverer");
        Store.User old = SearchTests.user("Old Discoverer");
        synchronized (SearchTests.store()) {
            // The L suffix keeps the arithmetic in long: 30 years in milliseconds is about 946
            // billion and 90 years about 2.8 trillion, both far past the int range.
            young.birthday = System.currentTimeMillis() - 30L * 365 * 24 * 3600 * 1000;
            old.birthday = System.currentTimeMillis() - 90L * 365 * 24 * 3600 * 1000;
        }
        SearchTests.channel("Discovery Channel", young);
        NewDiscoveryActivity discovery = Robolectric.buildActivity(NewDiscoveryActivity.class).setup().get();
        View screen = discovery.getWindow().getDecorView();
        // the group tab: its empty state, and its add opens group creation
        FeedTestSupport.waitFor(() -> SearchTests.find(screen, discovery.getString(R.string.discovery_no_groups)) != null);
        AppTests.assertOnScreen(SearchTests.find(screen, discovery.getString(R.string.discovery_no_groups)));
        // Only the start of the group creation screen is checked here, not its content.
        discovery.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        FeedTestSupport.startedActivity(DiscoveryNewGroupActivity.class);

        // the user tab's guide, until its "I know"
        com.welretra.radella.utils.PrefUtils.putBoolean("guide_nd_user", true);
        ((androidx.viewpager.widget.ViewPager) discovery.findViewById(R.id.viewpager)).setCurrentItem(1);
        View know = SearchTests.find(screen, discovery.getString(R.string.i_know));
        AppTests.assertOnScreen(know);
        know.performClick();
        FeedTestSupport.waitFor(() -> SearchTests.find(screen, "Old Discoverer") != null);
        discovery.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        FeedTestSupport.waitFor(() -> discovery.getSupportFragmentManager().findFragmentByTag("slider") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) discovery.getSupportFragmentManager().findFragmentByTag("slider")).getDialog();
        // Confirming without moving the sliders gives the range 14 to 80, which keeps the
        // 30-year-old and drops the 90-year-old.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the users aged 14 to 80
        FeedTestSupport.waitFor(() -> SearchTests.find(screen, "14 - 80") != null && SearchTests.find(screen, "Old Discoverer") == null);
        AppTests.assertOnScreen(SearchTests.find(screen, "Young Discoverer"));

        ((androidx.viewpager.widget.ViewPager) discovery.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The third tab lists channels; the one seeded for the young user must appear.
        FeedTestSupport.waitFor(() -> SearchTests.find(screen, "Discovery Channel") != null);
        AppTests.assertOnScreen(SearchTests.find(screen, "Discovery Channel"));
    }
}
