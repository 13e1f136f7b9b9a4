/*
 * Drives the sign-up-by-number screen through Robolectric. Each test opens the screen through its
 * own start helper and then checks one behaviour: the country code the backend gives the signed-in
 * guest, moving on to RegisterCompleteActivity with the joined number, the refusals for a missing
 * agreement or a taken number, filtering the country picker, and the Arabic-only tips button.
 * Backend answers arrive asynchronously, so checks on them go through ShellTests.waitFor.
 */
package com.welretra.radella.ui.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.welretra.radella.model.request.CountryBean;
import com.welretra.radella.widget.ChooseCountryView;

import stubs.server.Store;

/**
 * Sign-up by number: the signed-in account's country comes from the backend, a free number leads
 * on to the last step, a registered one is refused there, and nothing is asked before the
 * agreement is ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterByDeviceIdActivityTest {
    /**
     * Opens the screen the way the app does: start() is called on a plain host activity, and the
     * intent it fired is used to build the real activity, so its extras match production.
     */
    private RegisterByDeviceIdActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RegisterByDeviceIdActivity.start(host);
        Intent opened = Shadows.shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(RegisterByDeviceIdActivity.class, opened).setup().get();
    }

    /**
     * Checks both the text and that the view is on screen, so a hidden control with the right
     * words still fails.
     */
    private static void assertShows(Activity activity, int id, String words) {
        TextView view = activity.findViewById(id);
        assertEquals(words, view.getText().toString());
        AppTests.assertOnScreen(view);
    }

    @Test
    public void aFreeNumberOfTheAccountsCountryLeadsToTheLastStep() {
        Store.User guest = ShellTests.signInGuest();
        // The country is set on the stored account after sign-in, and the screen must fetch it.
        // The wait below holds until the code "966" for "SA" is shown.
        guest.country = "SA";
        RegisterByDeviceIdActivity activity = open();
        TextView code = activity.findViewById(R.id.tv_country_code);
        ShellTests.waitFor(() -> "966".contentEquals(code.getText()));
        assertEquals("Saudi Arabia", ((TextView) activity.findViewById(R.id.tv_country_name)).getText().toString());
        // the form's controls say what they do, not their ids
        AppTests.assertOnScreen(activity.findViewById(R.id.tv_country_name));
        assertShows(activity, R.id.btn_next, activity.getString(R.string.next));
        assertShows(activity, R.id.cb_agreement, activity.getString(R.string.register_agreement));
        // the tips' I know shows to Arabic users only
        assertEquals(View.GONE, activity.findViewById(R.id.btn_i_know).getVisibility());
        assertEquals(activity.getString(R.string.register_phone_hint), ((EditText) activity.findViewById(R.id.et_phone_number)).getHint().toString());
        assertEquals(activity.getString(R.string.register_sms_code_hint), ((EditText) activity.findViewById(R.id.et_sms_code)).getHint().toString());

        ((EditText) activity.findViewById(R.id.et_phone_number)).setText("500000001");
        ((CheckBox) activity.findViewById(R.id.cb_agreement)).setChecked(true);
        // The next button is a menu item, so it is clicked through the activity shadow rather than
        // through a view.
        Shadows.shadowOf(activity).clickMenuItem(R.id.next);
        ShellTests.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterCompleteActivity.class.getName(), next.getComponent().getClassName());
        // The forwarded number is the country code followed by the typed number: "966" +
        // "500000001" gives "966500000001".
        assertEquals("966500000001", next.getStringExtra("phoneNumber"));
        // This flow has no SMS step, so an empty code is forwarded.
        assertEquals("", next.getStringExtra("smsCode"));
    }

    @Test
    public void aRegisteredNumberIsRefusedAndTheAgreementComesFirst() {
        Store.User owner = ShellTests.signInGuest();
        owner.country = "SA";
        owner.countryCode = "966";
        // The signed-in account already owns 966 500000002, the same number typed below.
        owner.mobile = "500000002";
        RegisterByDeviceIdActivity activity = open();
        TextView code = activity.findViewById(R.id.tv_country_code);
        ShellTests.waitFor(() -> "966".contentEquals(code.getText()));
        ((EditText) activity.findViewById(R.id.et_phone_number)).setText("500000002");

        // The agreement is still unticked, so the must_read toast shows without a backend call,
        // and no wait is needed.
        Shadows.shadowOf(activity).clickMenuItem(R.id.next);
        assertEquals(activity.getString(R.string.must_read), ShadowToast.getTextOfLatestToast());

        ((CheckBox) activity.findViewById(R.id.cb_agreement)).setChecked(true);
        Shadows.shadowOf(activity).clickMenuItem(R.id.next);
        // The refusal text comes from the stub backend, so the test waits for it rather than
        // reading it at once.
        ShellTests.waitFor(() -> "this number is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theCountryListFiltersByNameAndThePickedCountryGivesTheCode() {
        RegisterByDeviceIdActivity activity = open();
        ChooseCountryView chooser = activity.findViewById(R.id.choose_country_view);
        chooser.performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = dialog.findViewById(R.id.lv_country);
        // The picker fills its list asynchronously. Forty-one entries is the full, unfiltered
        // list.
        ShellTests.waitFor(() -> list.getAdapter().getCount() == 41);
        ((EditText) dialog.findViewById(R.id.et_search)).setText("eg");
        // "eg" matches a single entry, and it is Egypt.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Egypt", ((CountryBean) list.getAdapter().getItem(0)).getNicename());
        list.performItemClick(null, 0, 0);

        // The chooser shows the code with a plus sign ("+20"), while the form's code field holds
        // the bare digits ("20").
        assertEquals("+20", chooser.getText().toString());
        assertEquals("20", ((TextView) activity.findViewById(R.id.tv_country_code)).getText().toString());
        assertEquals("Egypt", ((TextView) activity.findViewById(R.id.tv_country_name)).getText().toString());
    }

    @Test
    @Config(qualifiers = "ar")
    public void anArabicUserSeesTheTipsUntilTheyTapIKnow() {
        RegisterByDeviceIdActivity activity = open();
        assertShows(activity, R.id.btn_i_know, activity.getString(R.string.i_know));

        activity.findViewById(R.id.btn_i_know).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_i_know).getVisibility());
        // A second, fresh instance also hides the button, so tapping it is remembered beyond the
        // first screen.
        assertEquals(View.GONE, open().findViewById(R.id.btn_i_know).getVisibility());
    }
}
