/*
 * Starts the share screen with a WebGame extra, as a game page would, and waits for its popup
 * sheet. It checks that the followers entry is hidden, that the friends entry starts
 * ChatReceiverPickerActivity, and that cancel finishes the screen.
 */
package com.welretra.radella.ui.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sytavik.welretra.protocol.model.WebGame;
import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;
import com.welretra.radella.ui.chat.ChatReceiverPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing a web game: the share sheet offers the friends picker, and cancelling it closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareChannelActivityTest {
    @Test
    public void friendsOpensTheReceiverPickerAndCancelCloses() {
        ShellTests.signInGuest();
        WebGame game = new WebGame();
        // The game's fields are only carried in the extra; the test checks the sheet's entries,
        // not what is shared.
        game.id = 7;
        game.name = "shared game";
        // as WebGameActivity's share item opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareChannelActivity.class).putExtra(ShareChannelActivity.DATA_KEY, game);
        ShareChannelActivity activity = Robolectric.buildActivity(ShareChannelActivity.class, intent).setup().get();
        // the sheet opens 50 ms after the screen
        ShellTests.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // For this share the followers entry is GONE, taking no space, not merely invisible.
        assertEquals(View.GONE, sheet.findViewById(R.id.followers_item).getVisibility());

        sheet.findViewById(R.id.friends_item).performClick();
        assertEquals(ChatReceiverPickerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        sheet.findViewById(R.id.cancel_btn).performClick();
        // The test waits for the screen to finish instead of checking it right after the tap.
        ShellTests.waitFor(activity::isFinishing);
    }
}
