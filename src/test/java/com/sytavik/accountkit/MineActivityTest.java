/*
 * Drives the account screen through the same path the app uses. MenaAccountKit.showMineAccount
 * starts AssistActivity, and AssistActivity starts MineActivity for a result. Robolectric does not
 * deliver results by itself, so the test hands MineActivity's result back to AssistActivity and
 * then reads the caller's callback. The tests cover the screen's rows for a normal account and for
 * a guest. They also cover the two-step mobile change with its resend countdown, the guest's phone
 * supplement, a password change, and the not-signed-in result. Server-side effects are checked in
 * the test server's store.
 */
package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sytavik.accountkit.KitTestSupport.Outcome;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.util.TextDirUtils;
import com.welretra.radella.AppTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screen as the app opens it: MenaAccountKit.showMineAccount starts AssistActivity,
 * which starts MineActivity for a result and hands that result to the caller's callback.
 */
@org.robolectric.annotation.Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    /**
     * Plain Activity that stands in for the app screen calling showMineAccount.
     */
    private Activity host;
    /**
     * Callback passed to showMineAccount; returnResult checks that it completed and what code it
     * got.
     */
    private Outcome<Nothing> callback;
    private ActivityController<AssistActivity> assist;
    /**
     * The intent and request code AssistActivity used to start MineActivity; it is needed to route
     * the result back.
     */
    private ShadowActivity.IntentForResult mineIntent;
    /**
     * Kept so a test can pause and resume MineActivity.
     */
    private ActivityController<MineActivity> mineController;

    @Before
    public void setUp() {
        KitTestSupport.initKit();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A fresh callback for each call, then the two hops are followed by hand: the started
     * AssistActivity intent is set up, and AssistActivity's own start-for-result intent is used to
     * build MineActivity.
     */
    private MineActivity openMine() {
        callback = KitTestSupport.outcome();
        MenaAccountKit.showMineAccount(host, callback);
        Intent assistIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(AssistActivity.class.getName(), assistIntent.getComponent().getClassName());
        assist = Robolectric.buildActivity(AssistActivity.class, assistIntent).setup();
        mineIntent = shadowOf(assist.get()).getNextStartedActivityForResult();
        mineController = Robolectric.buildActivity(MineActivity.class, mineIntent.intent).setup();
        return mineController.get();
    }

    /**
     * Feeds MineActivity's result intent back to AssistActivity with RESULT_OK. The relay must
     * then have called the callback and finished itself.
     */
    private void returnResult(MineActivity mine) {
        assertTrue(mine.isFinishing());
        shadowOf(assist.get()).receiveResult(mineIntent.intent, Activity.RESULT_OK, shadowOf(mine).getResultIntent());
        assertTrue(callback.done);
        assertTrue(assist.get().isFinishing());
    }

    @Test
    public void mineShowsTheAccountAndClosingUnchangedReportsCancel() {
        KitTestSupport.signUp("IQ", "500000031", "mine11");
        String uid = AccountKitClient.getAccount().getUid();

        MineActivity mine = openMine();
        assertTrue(((TextView) mine.findViewById(R.id.uid)).getText().toString().contains(uid));
        // The supplementary row is only shown to guests; a phone account hides it.
        assertEquals(View.GONE, mine.findViewById(R.id.supplementary).getVisibility());

        mine.findViewById(R.id.close).performClick();
        returnResult(mine);
        assertEquals(MenaAccountKit.MINE_RESULT_EXIT, callback.code);
    }

    @Test
    public void theResultReachesTheCallerAfterTheRelayIsRecreated() {
        KitTestSupport.signUp("IQ", "500000032", "mine12");
        MineActivity mine = openMine();
        // Recreates AssistActivity while MineActivity is open; assist.get() now returns the new
        // instance, so the result must still reach the same callback.
        assist.recreate();
        mine.findViewById(R.id.close).performClick();
        returnResult(mine);
        assertEquals(MenaAccountKit.MINE_RESULT_EXIT, callback.code);
    }

    @Test
    public void changingTheMobileVerifiesTheOldNumberThenSetsTheNewOne() {
        KitTestSupport.signUp("US", "500000033", "mine13");
        // Clears the codes left by sign-up, so the codes read below are only the ones this flow
        // sends.
        KitTestSupport.SERVER.store.codes.clear();
        MineActivity mine = openMine();
        mine.findViewById(R.id.mobile).performClick();
        TextView resend = mine.findViewById(R.id.getMobileCode);
        String second59 = mine.getString(R.string.mena_accountkit_account_current_seconds, "59");
        // Advances the main looper 100 ms at a time until the resend button shows the 59-second
        // countdown text.
        KitTestSupport.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return second59.equals(resend.getText().toString());
        });
        // the user leaves to read the SMS and comes back: the countdown keeps its pace
        mineController.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(mine.getString(R.string.mena_accountkit_account_current_seconds, "58"), resend.getText().toString());
        AppTests.assertOnScreen(resend);

        ((EditText) mine.findViewById(R.id.mobile_code)).setText(KitTestSupport.SERVER.verificationCode("US", "500000033"));
        mine.findViewById(R.id.ok).performClick();
        // A correct code for the old number moves the screen to its second step, which shows a
        // non-empty country prefix.
        KitTestSupport.waitFor(() -> mine.findViewById(R.id.mobile_prefix) != null
                && ((TextView) mine.findViewById(R.id.mobile_prefix)).getText().length() > 0);
        ((EditText) mine.findViewById(R.id.mobile)).setText("500000034");
        mine.findViewById(R.id.getMobileCode).performClick();
        // Sending a code to the new number is asynchronous, so the test waits until the test
        // server holds it.
        KitTestSupport.waitFor(() -> KitTestSupport.SERVER.verificationCode("US", "500000034") != null);
        ((EditText) mine.findViewById(R.id.mobile_code)).setText(KitTestSupport.SERVER.verificationCode("US", "500000034"));
        mine.findViewById(R.id.ok).performClick();
        long id = Long.parseLong(AccountKitClient.getAccount().getUid());
        // The change is checked in the server store by the account's numeric uid.
        KitTestSupport.waitFor(() -> "500000034".equals(KitTestSupport.SERVER.store.user(id).mobile));
    }

    @Test
    public void aGuestSupplementsAPhoneWithItsSmsCodeAndStopsBeingAGuest() {
        Outcome<Nothing> guest = KitTestSupport.outcome();
        MenaAccountKit.guestLogin(host, guest);
        // A guest sign-in first, so the screen opens in its guest form.
        assertEquals(0, guest.await().code);

        MineActivity mine = openMine();
        // A guest sees the supplementary row, and the password and mobile rows are hidden.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.supplementary).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.password).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.mobile).getVisibility());

        mine.findViewById(R.id.supplementary).performClick();
        // Waits for the supplement form, whose prefix is formatted with calling code 1, matching
        // the US number the test then enters.
        KitTestSupport.waitFor(() -> mine.findViewById(R.id.mobile_prefix) != null
                && ((TextView) mine.findViewById(R.id.mobile_prefix)).getText().toString()
                        .equals(mine.getString(R.string.mena_accountkit_account_sms_prefix_format, "1")));
        ((EditText) mine.findViewById(R.id.mobile)).setText("500000081");
        ((EditText) mine.findViewById(R.id.password)).setText("extra11");
        mine.findViewById(R.id.ok).performClick();

        // The first OK sends a code to the entered number and shows the code field; both are
        // awaited.
        KitTestSupport.waitFor(() -> mine.findViewById(R.id.mobile_code) != null
                && KitTestSupport.SERVER.verificationCode("US", "500000081") != null);
        ((EditText) mine.findViewById(R.id.mobile_code)).setText(KitTestSupport.SERVER.verificationCode("US", "500000081"));
        mine.findViewById(R.id.ok).performClick();

        // After the code is accepted, the user is no longer a guest and the supplementary row
        // hides.
        KitTestSupport.waitFor(() -> !MenaAccountKit.getUser().isGuest());
        KitTestSupport.waitFor(() -> mine.findViewById(R.id.supplementary) != null
                && mine.findViewById(R.id.supplementary).getVisibility() == View.GONE);
    }

    @Test
    public void mineWithoutASignedInUserReportsNotLoggedInToTheCaller() {
        // No sign-in happens in this test, so MineActivity finishes at once with its not-logged-in
        // result.
        MineActivity mine = openMine();
        returnResult(mine);
        // The relay passes -2000 and the not-logged-in text to the caller.
        assertEquals(-2000, callback.code);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mena_accountkit_account_not_login), callback.message);
    }

    @Test
    public void thePersonalCentreShowsItsRowsWithTheirWords() {
        KitTestSupport.signUp("JO", "500000208", "words8");
        MineActivity mine = openMine();
        TextView password = mine.findViewById(R.id.password);
        assertEquals(mine.getString(R.string.mena_accountkit_account_mine_password), password.getText().toString());
        AppTests.assertOnScreen(password);
        TextView mobile = mine.findViewById(R.id.mobile_title);
        // The bound-mobile row shows the number wrapped by TextDirUtils.wrapRtl inside its format
        // string.
        assertEquals(mine.getString(R.string.mena_accountkit_account_mine_bind_mobile, TextDirUtils.wrapRtl("500000208")), mobile.getText().toString());
        AppTests.assertOnScreen(mobile);
        AppTests.assertOnScreen(mine.findViewById(R.id.mobile_op));
        AppTests.assertOnScreen(mine.findViewById(R.id.uid));
    }

    @Test
    public void aPhoneAndPasswordAccountChangesItsPasswordFromThePasswordRow() {
        KitTestSupport.signUp("JO", "500000209", "first9");
        MineActivity mine = openMine();
        mine.findViewById(R.id.password).performClick();
        KitTestSupport.waitFor(() -> mine.findViewById(R.id.old_password) != null);
        ((EditText) mine.findViewById(R.id.old_password)).setText("first9");
        ((EditText) mine.findViewById(R.id.new_password)).setText("second9");
        mine.findViewById(R.id.ok).performClick();
        // Success is shown as a toast, so the test polls the latest toast text.
        KitTestSupport.waitFor(() -> mine.getString(R.string.mena_accountkit_account_modify_success).equals(ShadowToast.getTextOfLatestToast()));

        // The server store holds the new password for the signed-in uid.
        assertEquals("second9", KitTestSupport.SERVER.store.user(Long.parseLong(AccountKitClient.getAccount().getUid())).password);
    }
}
