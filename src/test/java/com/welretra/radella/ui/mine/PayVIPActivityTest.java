package com.welretra.radella.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** The VIP levels: opening one asks for payment, and an unpaid purchase opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class PayVIPActivityTest {
    @Test
    public void aLevelThatIsNotPaidForStaysClosed() {
        Store.User me = ShellTests.signInGuest();
        PayVIPActivity activity = Robolectric.buildActivity(PayVIPActivity.class).setup().get();
        View levels = activity.findViewById(R.id.content_view);
        ShellTests.waitFor(() -> levels.getVisibility() == View.VISIBLE);
        // each level's button names the level it opens
        android.widget.Button platinum = activity.findViewById(R.id.btn_pay_2);
        AppTests.assertOnScreen(platinum);
        assertEquals(activity.getString(R.string.pay_vip_platinum), platinum.getText().toString());

        activity.findViewById(R.id.btn_pay_2).performClick();
        ShellTests.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // the server asks for payment (412) and the store sells nothing here
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
        synchronized (ShellTests.server().store) {
            assertEquals(0, me.vipLevel);
        }
    }
}
