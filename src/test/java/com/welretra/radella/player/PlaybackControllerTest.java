/*
 * Covers two pieces. PlaybackController is driven by a PlaybackHost that supplies context, media
 * source, resume position and view, while a listener records state changes and first-frame events.
 * TransferBandwidthMeter is fed timed transfers through a clock the test sets. The controller test
 * steps through start, pause, stop, restart and release, checking the latest reported state after
 * pause and stop. The meter test shows a small transfer leaving the estimate at zero and a larger
 * one setting it.
 */
package com.welretra.radella.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void playsPausesAndStopsTheHostsVideo() {
        List<Integer> states = new ArrayList<>();
        List<String> frames = new ArrayList<>();
        PlaybackController controller = new PlaybackController();
        controller.setHost(new PlaybackController.PlaybackHost() {
            @Override public Context getPlayerContext() { return context; }
            // Each call builds a fresh media source for a local address.
            @Override public MediaSource getPlayerMediaSource() {
                return MediaPlayerHelper.createMediaSource(context, Uri.parse("http://127.0.0.1/v.mp4"), null, null, null, null);
            }
            // A zero resume position starts playback from the beginning.
            @Override public long getPlayerResumePosition() { return 0; }
            @Override public PlayerView getPlayerView() { return new PlayerView(context); }
        });
        controller.setListener(new PlaybackController.PlaybackListener() {
            @Override public void onProgress(long current, long duration, long buffered) { }
            @Override public void onPlayStateChanged(boolean wantPlay, boolean isPlaying) { }
            // Every reported state is kept, but only the latest one is checked after each step.
            @Override public void onStateChanged(int state) { states.add(state); }
            @Override public void onRenderedFirstFrame() { frames.add("frame"); }
        });

        assertTrue(controller.startPlayback());
        // Playback start and the first-frame callback show only after the main looper runs.
        ShadowLooper.idleMainLooper();
        assertTrue(controller.isPlaying());
        assertEquals(List.of("frame"), frames);

        controller.pausePlayback();
        // Pause must report STATE_PAUSED as the most recent state.
        assertEquals(PlaybackController.STATE_PAUSED, (int) states.get(states.size() - 1));

        controller.stop();
        // Stop returns the controller to STATE_IDLE.
        assertEquals(PlaybackController.STATE_IDLE, (int) states.get(states.size() - 1));
        // A stopped source is handed to the player again on the next start.
        assertTrue(controller.startPlayback());
        // release frees the player left by the restart.
        controller.release();
    }

    @Test
    public void bandwidthEstimateWaitsForEnoughBytesThenTakesTheMedianSample() {
        // A one-element array lets the clock lambda read a time the test changes between calls.
        long[] now = {0};
        // The builder takes this clock, so elapsed times come from the test rather than real time.
        TransferBandwidthMeter meter = new TransferBandwidthMeter.TransferBandwidthMeterBuilder()
                .setClock(() -> now[0]).build();
        DataSpec spec = new DataSpec(Uri.parse("http://127.0.0.1/v.mp4"), 0, -1, null);

        // Each transfer is timed from onTransferStart to onTransferEnd by the clock.
        meter.onTransferStart(null, spec, true);
        now[0] = 100;
        // The clock moved from 0 to 100, so this transfer took 100 ms.
        meter.onBytesTransferred(null, spec, true, 1000);
        meter.onTransferEnd(null, spec, true);
        // 1,000 bytes in 100 ms: under both thresholds, so the initial estimate stands.
        assertEquals(0, meter.getBitrateEstimate());

        meter.onTransferStart(null, spec, true);
        // The clock jumps from 100 to 600, so this transfer lasts 500 ms.
        now[0] = 600;
        meter.onBytesTransferred(null, spec, true, 250_000);
        meter.onTransferEnd(null, spec, true);
        // 250,000 bytes in 500 ms is 4,000,000 bit/s, and it outweighs the first sample.
        assertEquals(4_000_000, meter.getBitrateEstimate());
    }
}
