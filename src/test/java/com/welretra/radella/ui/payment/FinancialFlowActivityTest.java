/*
 * Signs in a guest, claims the daily sign-in reward through the pay API, and opens the bill
 * screen. Once its list has exactly one row, the test checks that row's type label and that its
 * amount mentions 5.
 */
package com.welretra.radella.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.api.ApiClient;
import app.network.api.ApiSchedulers;

import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Mine tab's bill: the user's coin flows from the pay server. */
@RunWith(RobolectricTestRunner.class)
public class FinancialFlowActivityTest {
    @Test
    public void theBillListsTheCoinsTheDailySignInGave() {
        ShellTests.signInGuest();
        // The sign-in call must finish before the screen opens, so the bill has the reward's flow
        // to list.
        ShellTests.await(ApiClient.getPayClient().getApi().signedDay(ApiSchedulers.EMPTY));

        FinancialFlowActivity activity = Robolectric.buildActivity(FinancialFlowActivity.class).setup().get();
        // The list view and its single item both appear asynchronously, so the test polls for
        // both.
        ShellTests.waitFor(() -> ImApp.find(activity.getWindow().getDecorView(), RecyclerView.class) != null
                && ImApp.find(activity.getWindow().getDecorView(), RecyclerView.class).getAdapter().getItemCount() == 1);
        RecyclerView rows = ImApp.find(activity.getWindow().getDecorView(), RecyclerView.class);
        // A forced measure and layout at 1080x2000 binds the row, so getChildAt(0) is not null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 2000);

        View row = rows.getChildAt(0);
        assertEquals("sign-in day 1", ((TextView) row.findViewById(R.id.type)).getText().toString());
        AppTests.assertOnScreen(row.findViewById(R.id.type));
        // The amount text only has to contain "5", whatever else surrounds it.
        assertTrue(((TextView) row.findViewById(R.id.cost)).getText().toString().contains("5"));
    }
}
