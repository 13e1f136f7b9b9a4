/*
 * Shows GuessResultDisplayDialog on a bare AppCompatActivity built by Robolectric and checks what
 * its Dialog displays for a settled guess. showResult builds a LotteryDetailData, wraps it in a
 * GuessResultInfo, shows the fragment under a fixed tag and flushes the transaction, so getDialog
 * is ready when it returns. The rotation test recreates the activity and finds the fragment again
 * by that tag. showResult is not called a second time, so the content must come back through the
 * fragment's restored state.
 */
package com.welretra.radella.im.livebroadcast.guess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sytavik.welretra.protocol.model.GuessEntity;
import com.sytavik.welretra.protocol.model.LotteryDetailData;
import com.welretra.radella.AppTests;
import com.welretra.radella.im.R;
import com.welretra.radella.im.livebroadcast.model.GuessResultInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A viewer of a live room is shown the result of the room's guess when the anchor settles it. */
@RunWith(RobolectricTestRunner.class)
public class GuessResultDisplayDialogTest {

    /** The result of a settled guess (the second answer won), shown on the activity. */
    private static GuessResultDisplayDialog showResult(AppCompatActivity activity) {
        LotteryDetailData detail = new LotteryDetailData();
        detail.lotteryid = 12;
        detail.content = "Who wins?";
        detail.firstanswer = "Red";
        detail.secondanswer = "Blue";
        // Index 1 is the second answer, "Blue", so radio2 should carry the medal.
        detail.correctanswer = 1;
        detail.status = GuessEntity.STATUS_2;
        GuessResultDisplayDialog dialogFragment = GuessResultDisplayDialog.newInstance(new GuessResultInfo(40, detail));
        dialogFragment.show(activity.getSupportFragmentManager(), "GuessResultDisplayDialog");
        // show only schedules a fragment transaction. Running it here is what makes getDialog
        // non-null and showing when the callers read it.
        activity.getSupportFragmentManager().executePendingTransactions();
        return dialogFragment;
    }

    @Test
    public void settledGuessShowsTheMedalOnTheWinningAnswer() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup runs onCreate, so it applies when the activity inflates
        // its views.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();

        Dialog dialog = showResult(activity).getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Who wins?", ((TextView) dialog.findViewById(R.id.guess_content)).getText().toString());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.radio1).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.radio2).getVisibility());
        assertEquals(activity.getString(R.string.im_guess_status_2),
                ((TextView) dialog.findViewById(R.id.stauts)).getText().toString());

        // The close button dismisses the dialog.
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theResultIsStillShownAfterTheScreenRotates() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        showResult(controller.get());

        // Destroys the activity and builds a new one. The fragment manager restores the dialog
        // fragment under its tag.
        controller.recreate();
        GuessResultDisplayDialog restored = (GuessResultDisplayDialog) controller.get().getSupportFragmentManager()
                .findFragmentByTag("GuessResultDisplayDialog");
        assertTrue(restored.getDialog().isShowing());
        TextView content = restored.getDialog().findViewById(R.id.guess_content);
        assertEquals("Who wins?", content.getText().toString());
        AppTests.assertOnScreen(content);
    }
}
