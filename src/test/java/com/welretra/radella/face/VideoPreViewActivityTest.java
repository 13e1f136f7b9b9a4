/*
 * Opens VideoPreViewActivity the way the recorder does: VideoPreViewActivity.start is called on a
 * plain caller activity, and the preview is built from the intent it started. Without music, the
 * cut-music control is hidden. Confirming then finishes with RESULT_CODE_DONE, and the output file
 * holds the recorded bytes unchanged. The second test uses a music file that is not real audio,
 * given a 30 s duration through ShadowMediaPlayer. There the control shows, and confirming shows
 * the combine-failure toast, keeps the screen open and writes no output file.
 */
package com.welretra.radella.face;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoPreViewActivityTest {

    /**
     * Written as the recorded video; the first test compares the output with these bytes one by
     * one.
     */
    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 1, 2, 3, 4};

    /** The preview as the recorder opens it (VideoPreViewActivity.start through the route). */
    private static VideoPreViewActivity open(File video, MusicInfo music, File output) throws Exception {
        Files.write(video.toPath(), VIDEO);
        // start goes through the ARouter route, so ARouter is initialised on the application
        // first.
        ARouter.init(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPreViewActivity.start(caller, video.getPath(), music, 0, output.getPath());
        // Polls until a for-result start is recorded on the caller, then takes it and checks its
        // request code.
        AppTests.waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(VideoPreViewActivity.REQUEST_CODE_PREVIEW, started.requestCode);
        // Builds the preview from the very intent start produced, so every extra set by start
        // reaches it.
        return Robolectric.buildActivity(VideoPreViewActivity.class, started.intent).setup().get();
    }

    @Test
    public void confirmingAVideoWithoutMusicKeepsItAsTheOutput() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File output = new File(dir, "preview_out.mp4");
        VideoPreViewActivity preview = open(new File(dir, "recorded.mp4"), null, output);
        assertEquals(View.GONE, preview.findViewById(R.id.cut_music).getVisibility());
        preview.findViewById(R.id.ok).performClick();

        AppTests.waitFor(preview::isFinishing);
        assertEquals(VideoPreViewActivity.RESULT_CODE_DONE, shadowOf(preview).getResultCode());
        // With no music the output is byte-for-byte the input video.
        assertArrayEquals(VIDEO, Files.readAllBytes(output.toPath()));
    }

    @Test
    public void musicThatCannotBeCombinedKeepsTheScreenAndSaysSo() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File song = new File(dir, "song.mp3");
        Files.write(song.toPath(), new byte[]{'n', 'o', 't', ' ', 'm', 'p', '3'});
        // Gives the file a 30,000 ms duration and no preparation delay, so the player can open it
        // even though its bytes are not audio.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        MusicInfo music = new MusicInfo();
        music.musicid = 7;
        music.title = "Song";
        music.downloadPath = song.getPath();
        File output = new File(dir, "with_music.mp4");

        VideoPreViewActivity preview = open(new File(dir, "recorded2.mp4"), music, output);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.cut_music).getVisibility());
        preview.findViewById(R.id.ok).performClick();

        AppTests.waitFor(() -> preview.getString(R.string.face_media_combine_fail_tips).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(preview.isFinishing());
        // A failed combine leaves no output file behind.
        assertFalse(output.exists());
    }
}
