package com.welretra.radella.ui.payment.ornament;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Store;

/** The ornament shop as the Mine tab opens it: a headwear bought after confirming is paid in coins and can be put on. */
@RunWith(RobolectricTestRunner.class)
public class OrnamentsActivityTest {
    @BeforeClass
    public static void backend() {
        ShellTests.server();
    }

    @Test
    public void aConfirmedPurchaseSpendsTheCoinsAndTheItemCanBePutOn() {
        Store.User me = ShellTests.signInGuest();
        synchronized (ShellTests.server().store) {
            me.coins = 1000;
        }
        OrnamentsActivity activity = Robolectric.buildActivity(OrnamentsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrnamentsActivity.class)).setup().visible().get();
        ShellTests.waitFor(() -> button(activity, R.string.ornament_buy) != null);
        button(activity, R.string.ornament_buy).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ConfirmDialogExt");
        confirm.getDialog().findViewById(R.id.ok).performClick();

        ShellTests.waitFor(() -> button(activity, R.string.ornament_use) != null);
        synchronized (ShellTests.server().store) {
            assertEquals(true, me.coins < 1000);
        }
    }

    /** The first row's action button showing the given text, if any. */
    private static Button button(OrnamentsActivity activity, int text) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            Button action = list.getChildAt(i).findViewById(R.id.action);
            if (action != null && action.getVisibility() == View.VISIBLE
                    && activity.getString(text).contentEquals(action.getText())) return action;
        }
        return null;
    }
}
