/*
 * Checks the country picker. `pick` opens it with an optional current country and waits for the
 * full backend list. It then types a query, waits for exactly one match, lays the list out and
 * taps that row. The test shows that the search ignores case, that a new pick is returned with
 * `RESULT_OK`, and that picking the country already current returns `RESULT_CANCELED`.
 */
package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.protocol.model.Country;
import com.welretra.radella.R;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The country picker: the backend's countries, searched by name; the pick goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class CountryListActivityTest {
    /** Opens the picker as the profile screen does, searches and picks the one country found. */
    private static CountryListActivity pick(Country current, String query) {
        // The current country is passed the way the profile screen passes it; null means none is
        // set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountryListActivity.class)
                .putExtra(CountryListActivity.EXTRA_COUNTRY, current);
        CountryListActivity activity = Robolectric.buildActivity(CountryListActivity.class, intent).setup().get();
        // The list is found by type in the window rather than by id. More than 100 rows is taken
        // as the full list having arrived from the backend.
        ShellTests.waitFor(() -> ImApp.find(activity.getWindow().getDecorView(), RecyclerView.class) != null
                && ImApp.find(activity.getWindow().getDecorView(), RecyclerView.class).getAdapter().getItemCount() > 100);
        ((SearchView) activity.findViewById(R.id.action_search)).setQuery(query, false);
        RecyclerView rows = ImApp.find(activity.getWindow().getDecorView(), RecyclerView.class);
        // The filter is applied asynchronously, so the test polls until the one match remains; a
        // query matching several countries would time out here.
        ShellTests.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // A fixed-size measure and layout creates the row view, so child 0 exists to be clicked.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 2000);
        rows.getChildAt(0).performClick();
        return activity;
    }

    @Test
    public void aFoundCountryIsHandedBackAndPickingTheCurrentOneHandsBackNothing() {
        // The lowercase prefix "egy" must find Egypt, and the all-caps "EGYPT" below finds it too,
        // so matching ignores case.
        CountryListActivity activity = pick(null, "egy");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Country egypt = shadowOf(activity).getResultIntent().getParcelableExtra(CountryListActivity.EXTRA_COUNTRY);
        assertEquals("Egypt", egypt.getName());
        assertEquals("EG", egypt.getCode());

        // The returned country is passed back in as the current one, and choosing it again returns
        // no result.
        CountryListActivity again = pick(egypt, "EGYPT");
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
