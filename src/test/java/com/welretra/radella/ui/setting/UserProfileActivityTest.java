/*
 * Works the profile page for a signed-in guest. A gender chosen in a dialog and a country returned
 * by the country picker must reach the server, and the country's name must show on its row. The
 * second test then refetches the session and opens a new profile page, to show that the stored
 * country survives the fetch and is displayed. Robolectric records the picker's launch for a
 * result, and receiveResult hands back a Country as the picker would.
 */
package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.protocol.model.Country;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Store;

/** The profile page: gender and country go to the backend and show on the page. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {
    @Test
    public void aChosenGenderAndACountryPickedFromTheListAreSavedAndShown() {
        Store.User me = ShellTests.signInGuest();
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // Rows exist only after the adapter is set, so each test waits for it before tapping.
        ShellTests.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter() != null);

        ShellTests.row(activity, R.string.setting_gender).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // the second choice, female, is 2 on the backend
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(1), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the server's record, not on the screen.
        ShellTests.waitFor(() -> me.gender == 2);

        ShellTests.row(activity, R.string.setting_country).performClick();
        // The country row starts the picker for a result, and the result is returned against its
        // recorded intent.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CountryListActivity.class.getName(), picker.getComponent().getClassName());
        // A Country with a name and a code is passed back under EXTRA_COUNTRY; the row shows the
        // name, Egypt, and the server gets the code, EG.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(CountryListActivity.EXTRA_COUNTRY, new Country("Egypt", "EG")));
        ShellTests.waitFor(() -> "Egypt".contentEquals(((TextView) ShellTests.row(activity, R.string.setting_country)
                .findViewById(R.id.righttext)).getText()));
        assertEquals("EG", me.country);
    }

    @Test
    public void aPickedCountryStaysPastTheAppsRoleRequestsAndShowsWhenTheProfileOpensAgain() {
        Store.User me = ShellTests.signInGuest();
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        ShellTests.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter() != null);
        ShellTests.row(activity, R.string.setting_country).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(CountryListActivity.EXTRA_COUNTRY, new Country("Jordan", "JO")));
        // Waiting for the server to hold JO before refetching keeps the fetch below from running
        // ahead of the save.
        ShellTests.waitFor(() -> "JO".equals(me.country));

        // the role request sends the device's region; the profile opens on the role it answers
        UserSessionManager session = UserSessionManager.getInstance(activity);
        ShellTests.await(session.fetchUserInfo(activity, true, true));
        // The fetch must leave the picked country in place.
        assertEquals("JO", me.country);
        UserProfileActivity again = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        ShellTests.waitFor(() -> ((RecyclerView) again.findViewById(R.id.recyclerview)).getAdapter() != null);
        TextView country = ShellTests.row(again, R.string.setting_country).findViewById(R.id.righttext);
        assertEquals("Jordan", country.getText().toString());
        AppTests.assertOnScreen(country);
    }
}
