/*
 * Reuses the intent that RecordActivity.startRecording builds but retargets it to
 * RecordOldActivity, so the old-camera screen receives the same extras as the newer screen. The
 * test then taps Record and Stop by button text and expects PublishPostActivity to start with a
 * video_path ending in .mp4. Unlike the newer screen's test, it does not check the request code,
 * the folder, or closing on PostSuccessEvent.
 */
package com.welretra.radella.ui.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The capture screen for devices before Lollipop (CameraConfig's choice there): the old camera
 * records a video that goes to the publisher.
 */
@RunWith(ImAppRunner.class)
public class RecordOldActivityTest {

    @Test
    public void aRecordedVideoGoesToThePublisher() {
        FeedTestSupport.signIn();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecordActivity.startRecording(host);
        // the same capture settings, on the old-camera screen
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent.setClass(host, RecordOldActivity.class);
        RecordOldActivity record = Robolectric.buildActivity(RecordOldActivity.class, intent).setup().get();
        View screen = record.getWindow().getDecorView();

        FeedTestSupport.withText(screen, Button.class, "Record").performClick();
        FeedTestSupport.withText(screen, Button.class, "Stop").performClick();

        Intent publisher = shadowOf(record).getNextStartedActivity();
        assertEquals(PublishPostActivity.class.getName(), publisher.getComponent().getClassName());
        assertTrue(publisher.getStringExtra("video_path").endsWith(".mp4"));
    }
}
