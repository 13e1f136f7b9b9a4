package com.welretra.radella.ui.home.search.discovery;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.home.search.SearchTests;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** The discovery tabs: the group tab's add opens group creation; the user tab's filter reaches its list. */
@RunWith(ImAppRunner.class)
public class NewDiscoveryActivityTest {

    @Test
    public void addsAGroupAndFiltersUsers() {
        FeedTestSupport.signIn();
        NewDiscoveryActivity discovery = Robolectric.buildActivity(NewDiscoveryActivity.class).setup().get();

        discovery.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        FeedTestSupport.startedActivity(DiscoveryNewGroupActivity.class);

        ((androidx.viewpager.widget.ViewPager) discovery.findViewById(R.id.viewpager)).setCurrentItem(1);
        discovery.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        FeedTestSupport.waitFor(() -> discovery.getSupportFragmentManager().findFragmentByTag("slider") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) discovery.getSupportFragmentManager().findFragmentByTag("slider")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FeedTestSupport.waitFor(() -> SearchTests.find(discovery.getWindow().getDecorView(), "14 - 80") != null);
    }
}
