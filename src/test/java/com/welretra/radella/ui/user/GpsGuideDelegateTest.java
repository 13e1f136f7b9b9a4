/*
 * Binds a single GpsGuideDelegate row through a MultiTypeAdapter and checks its tip text and
 * button for three item states. bind wires the delegate's buttonClick to the test's LiveData,
 * registers the delegate, creates a view holder for position 0 and binds it, then returns the row
 * view. Each test reads the tip and button and clicks the button. It then checks the LiveData, or
 * the activity the click started.
 */
package com.welretra.radella.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.recyclerview.MultiTypeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The nearby list's location-guide row: what each location state shows and what its button does. */
@RunWith(RobolectricTestRunner.class)
public class GpsGuideDelegateTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Stays null unless the delegate sets it, so a test can tell a reported click from none.
     */
    private final MutableLiveData<Boolean> clicks = new MutableLiveData<>();

    private View bind(GpsGuideDelegate.GpsGuideItem item) {
        GpsGuideDelegate delegate = new GpsGuideDelegate();
        // Assigned before the adapter binds the row, so the clicks the tests perform can reach
        // this LiveData.
        delegate.buttonClick = clicks;
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(delegate);
        adapter.setItems(Arrays.asList(item));
        // The FrameLayout only serves as the inflation parent, made from the activity so that
        // started intents are recorded on it; getItemViewType(0) yields the type registered for
        // the delegate.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void missingPermissionAsksToGrantAndTheButtonReportsTheClick() {
        GpsGuideDelegate.GpsGuideItem item = new GpsGuideDelegate.GpsGuideItem(0);
        // With permissionDenied set, the row must show the denied tip and a grant button whose
        // click sets the LiveData to TRUE.
        item.permissionDenied = true;
        View row = bind(item);

        assertEquals(activity.getString(R.string.gps_denied), text(row, R.id.tip_view));
        assertEquals(activity.getString(R.string.gps_to_grant), text(row, R.id.button));
        row.findViewById(R.id.button).performClick();
        assertEquals(Boolean.TRUE, clicks.getValue());
    }

    @Test
    public void requestingHidesTheButton() {
        View row = bind(new GpsGuideDelegate.GpsGuideItem(2));

        assertEquals(activity.getString(R.string.gps_requesting), text(row, R.id.tip_view));
        // The button must be GONE in this state, not merely blank.
        assertEquals(View.GONE, row.findViewById(R.id.button).getVisibility());
    }

    @Test
    public void disabledServiceOpensTheLocationSettingsInsteadOfReporting() {
        View row = bind(new GpsGuideDelegate.GpsGuideItem(5));

        Button button = row.findViewById(R.id.button);
        assertEquals(activity.getString(R.string.go_to_location_setting), button.getText().toString());
        button.performClick();
        // The row was inflated under a parent built from this activity, so its shadow holds the
        // settings Intent; the still-null LiveData shows that this state opens settings instead of
        // reporting the click.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
        assertNull(clicks.getValue());
    }
}
