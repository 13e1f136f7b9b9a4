/*
 * Shows two ConfirmDialogs in a HostActivity, pressing OK on the first and Cancel on the second.
 * It checks that each dialog's result LiveData delivers true or false to an observer bound to the
 * activity.
 */
package com.sytavik.welretra.lib.ui;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.widget.TextView;

import com.sytavik.welretra.lib.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ConfirmDialogTest {

    @Test
    public void okAnswersTrueAndCancelAnswersFalse() {
        BaseScreensTest.HostActivity activity = Robolectric.buildActivity(BaseScreensTest.HostActivity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();

        ConfirmDialog confirm = ConfirmDialog.newInstance("Unfollow?");
        confirm.getResultLiveData().observe(activity, answers::add);
        confirm.showUnlessStateSaved(activity.getSupportFragmentManager(), ConfirmDialog.class.getSimpleName());
        // The main looper is drained so the dialog is created and its views can be found.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unfollow?", ((TextView) confirm.getDialog().findViewById(R.id.desc)).getText().toString());
        confirm.getDialog().findViewById(R.id.ok).performClick();
        // Draining again lets the click's result reach the observer.
        shadowOf(Looper.getMainLooper()).idle();

        ConfirmDialog cancelled = ConfirmDialog.newInstance("Block?");
        cancelled.getResultLiveData().observe(activity, answers::add);
        // A different tag keeps the second dialog from clashing with the first.
        cancelled.showUnlessStateSaved(activity.getSupportFragmentManager(), "second");
        shadowOf(Looper.getMainLooper()).idle();
        cancelled.getDialog().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Answers arrive in order, one per dialog.
        assertEquals(List.of(true, false), answers);
    }
}
