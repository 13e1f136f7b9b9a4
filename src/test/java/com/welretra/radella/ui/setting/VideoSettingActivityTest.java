/*
 * Picks the second option of the non-Wi-Fi video alert dialog and checks that the row's summary
 * shows the every-time text at once. The per-user value stored on the device stays ALERT_ONCE
 * until the screen is paused. Only then is ALERT_EVERY_TIME written for the signed-in user's id.
 */
package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import app.settings.UserSettings;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Video settings: kept on the device for the signed-in user when the screen is left. */
@RunWith(RobolectricTestRunner.class)
public class VideoSettingActivityTest {
    @Test
    public void choosingToBeAlertedEveryTimeShowsAndIsStoredForTheUserOnLeaving() {
        ShellTests.signInGuest();
        ActivityController<VideoSettingActivity> controller =
                Robolectric.buildActivity(VideoSettingActivity.class).setup();
        VideoSettingActivity activity = controller.get();
        // Settings are stored per user id, so reading them back needs the signed-in guest's id.
        long uid = UserSessionManager.getInstance(activity).getUserId();

        ShellTests.row(activity, R.string.alert_on_non_wifi_video_play).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(1), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work, so whatever the dialog's button posted has run before the
        // row is read.
        ShadowLooper.idleMainLooper();
        TextView summary = ShellTests.row(activity, R.string.alert_on_non_wifi_video_play).findViewById(R.id.righttext);
        assertEquals(activity.getString(R.string.alert_everytime), summary.getText().toString());
        assertEquals(UserSettings.ALERT_ONCE, new UserSettings(activity, uid).getMobileAlert());

        // Pausing through the controller is what writes the choice to the device.
        controller.pause();
        assertEquals(UserSettings.ALERT_EVERY_TIME, new UserSettings(activity, uid).getMobileAlert());
    }
}
