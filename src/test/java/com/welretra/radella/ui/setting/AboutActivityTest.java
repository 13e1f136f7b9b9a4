package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.lib.flags.AppFlags;
import com.sytavik.welretra.repository.PreferenceStore;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The about page: the version check answers from the day's check, and ten quick taps on the logo open the debug options. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /** The debug flags live as long as the process: the next test starts without them. */
    @After
    public void debugOptionsOff() {
        AppFlags.getInstance().reset();
    }

    @Test
    public void afterTheDaysCheckTheVersionIsUpToDate() {
        long day = TimeUnit.DAYS.toMillis(1);
        // the store was asked today already (PlayStoreHelper's own record of it)
        PreferenceStore.putLong(RuntimeEnvironment.getApplication(), Long.MAX_VALUE, "google_play", "check",
                System.currentTimeMillis() / day * day);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView check = activity.findViewById(R.id.check_version);
        AppTests.assertOnScreen(check);
        assertEquals(activity.getString(R.string.about_check_version), check.getText().toString());
        // no newer version is known: its tip stays hidden
        assertEquals(View.GONE, activity.findViewById(R.id.new_version_tip).getVisibility());
        check.performClick();
        ShellTests.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.current_version_is_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tenQuickTapsOnTheLogoOpenTheDebugOptions() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        RecyclerView options = activity.findViewById(R.id.recyclerview);
        for (int i = 0; i < 9; i++) activity.findViewById(R.id.logo).performClick();
        assertEquals(View.GONE, options.getVisibility());
        activity.findViewById(R.id.logo).performClick();
        assertEquals(View.VISIBLE, options.getVisibility());
        assertEquals(5, options.getAdapter().getItemCount());
    }
}
