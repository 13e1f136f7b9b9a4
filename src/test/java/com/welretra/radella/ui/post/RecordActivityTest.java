/*
 * Covers the capture screen's two ways out. The first test starts the screen through
 * RecordActivity.startRecording from a bare host, checks the request code, and rebuilds the screen
 * from the captured intent. It then taps Record and Stop and expects an intent to
 * PublishPostActivity carrying an mp4 path in an existing folder; the screen finishes only when a
 * PostSuccessEvent goes out on the default EventBus. The second test opens the YouTube dialog and
 * checks that its OK button stays disabled for another site's link, enables for a short YouTube
 * link, and then launches PostYouTubeActivity with that link as video_path.
 */
package com.welretra.radella.ui.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.model.event.PostSuccessEvent;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The capture screen records a video through the device's recorder and hands it to the publisher. */
@RunWith(ImAppRunner.class)
public class RecordActivityTest {

    @Test
    public void aRecordedVideoGoesToThePublisher() {
        FeedTestSupport.signIn();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecordActivity.startRecording(host);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // startRecording launches the screen for a result, and the test requires this request
        // code.
        assertEquals(6969, started.requestCode);
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, started.intent).setup().get();
        View screen = record.getWindow().getDecorView();

        // Buttons are found by their visible text, so renaming a label breaks these lookups.
        FeedTestSupport.withText(screen, Button.class, "Record").performClick();
        FeedTestSupport.withText(screen, Button.class, "Stop").performClick();

        Intent publisher = shadowOf(record).getNextStartedActivity();
        assertEquals(PublishPostActivity.class.getName(), publisher.getComponent().getClassName());
        String video = publisher.getStringExtra("video_path");
        assertNotNull(video);
        assertTrue(video.endsWith(".mp4"));
        // Only the parent directory's existence is checked here, not the file itself.
        assertTrue(new File(video).getParentFile().isDirectory());

        // the screen stays under the publisher until the post is out
        EventBus.getDefault().post(new PostSuccessEvent());
        assertTrue(record.isFinishing());
    }

    @Test
    public void onlyAYouTubeLinkOpensTheYouTubePost() {
        FeedTestSupport.signIn();
        // A plain intent is used instead of startRecording's because this test needs only the
        // YouTube button.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RecordActivity.class);
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        FeedTestSupport.withText(record.getWindow().getDecorView(), Button.class, "YouTube").performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText link = dialog.findViewById(com.welretra.radella.R.id.et_you_tube_id);
        Button ok = dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);

        link.setText("https://example.org/v/1");
        // A link to any other host leaves OK disabled.
        assertTrue(!ok.isEnabled());
        link.setText("https://youtu.be/Zq9");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Idling the main looper runs anything the click queued before the test reads the started
        // activity.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent post = shadowOf(record).getNextStartedActivity();
        assertEquals(PostYouTubeActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("https://youtu.be/Zq9", post.getStringExtra("video_path"));
    }
}
