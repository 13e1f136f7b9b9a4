/*
 * Starts ShowVideoActivity through its startVideo helper from a plain activity, then builds it
 * from the recorded intent. Its VideoView is inspected through Robolectric's ShadowVideoView,
 * which records the URI set on the view and its play state. The shadow also lets the test fire the
 * completion listener by hand to check that the player finishes.
 */
package com.welretra.radella.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.welretra.radella.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** The full-screen video player: plays the "path" it was started with and closes when the clip ends. */
@RunWith(RobolectricTestRunner.class)
public class ShowVideoActivityTest {

    @Test
    public void playsThePathItWasGivenAndClosesAtTheEnd() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShowVideoActivity.startVideo(caller, "file:///sdcard/DCIM/clip.mp4");
        Intent started = shadowOf(caller).getNextStartedActivity();

        ShowVideoActivity player = Robolectric.buildActivity(ShowVideoActivity.class, started).setup().get();
        VideoView video = player.findViewById(R.id.video_view);
        ShadowVideoView shadow = shadowOf(video);
        // The shadow keeps the URI as a string, so both sides are compared as parsed Uris. If no
        // URI was set, this yields null and the check fails.
        assertEquals(Uri.parse("file:///sdcard/DCIM/clip.mp4"), shadow.getVideoURIString() == null
                ? null : Uri.parse(shadow.getVideoURIString()));
        // START shows that the activity called start on the view during setup.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // The toolbar must be hidden for full-screen playback.
        assertEquals(View.GONE, player.findViewById(R.id.toolbar).getVisibility());

        // A null MediaPlayer is passed, so the check relies on the listener finishing the activity
        // without touching that argument.
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }
}
