/*
 * Drives the video player screen from a video message placed in its intent under the "msg" extra.
 * The open helper saves the message with the chat manager before building the activity. In one
 * case a 64-byte file exists, and the VideoView must be handed that exact path and be playing. In
 * the other case the message is built from a file that is then deleted, and the screen must be
 * finishing once setup is done.
 */
package com.welretra.radella.im.easeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.VideoView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A video message opens the player on its file; one whose file can't be had closes again. */
@RunWith(RobolectricTestRunner.class)
public class EaseShowVideoActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private EaseShowVideoActivity open(EMMessage message) {
        // The message is saved first, so it is already in the chat store when the activity starts.
        EMClient.getInstance().chatManager().saveMessage(message);
        Intent intent = new Intent(context, EaseShowVideoActivity.class).putExtra("msg", message);
        return Robolectric.buildActivity(EaseShowVideoActivity.class, intent).setup().get();
    }

    @Test
    public void aLocalVideoPlays() throws Exception {
        File video = new File(context.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        // Of the arguments (a null thumbnail path, 5 and "42"), only the file path is checked
        // below.
        EaseShowVideoActivity activity = open(EMMessage.createVideoSendMessage(video.getAbsolutePath(), null, 5, "42"));

        VideoView videoView = activity.findViewById(R.id.video_view);
        // The shadow reports the path the view was given, which must be the message's own local
        // path.
        assertEquals(video.getAbsolutePath(), shadowOf(videoView).getVideoPath());
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void aMissingVideoCloses() throws Exception {
        File gone = new File(context.getCacheDir(), "gone.mp4");
        try (FileOutputStream out = new FileOutputStream(gone)) {
            out.write(new byte[64]);
        }
        EMMessage message = EMMessage.createVideoSendMessage(gone.getAbsolutePath(), null, 5, "42");
        // The delete follows message creation, so the message holds a path whose file no longer
        // exists.
        assertTrue(gone.delete());

        EaseShowVideoActivity activity = open(message);

        assertTrue(activity.isFinishing());
    }
}
