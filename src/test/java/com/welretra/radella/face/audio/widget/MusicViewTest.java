/*
 * Drives MusicView through setTimeRange, its seek bar, and its confirm and close buttons. A
 * Recorder logs every listener callback as a string, so order and values are checked in one
 * comparison. The bar works in whole seconds: its max is the track length, and the start is
 * rounded up. The start is also capped so that a full 15 s clip still fits before the end.
 * Confirming reports the current start in milliseconds.
 */
package com.welretra.radella.face.audio.widget;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.welretra.radella.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicViewTest {

    /**
     * Appends one entry per callback, with the time in ms for seek and confirm, e.g. "seek 25000".
     */
    static class Recorder implements MusicView.MusicListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onConfirm(long timeMillis) {
            calls.add("confirm " + timeMillis);
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }

        @Override
        public void onSeek(long timeMillis) {
            calls.add("seek " + timeMillis);
        }
    }

    @Test
    public void theClipStartIsRoundedUpAndKeptAFullClipFromTheEnd() {
        MusicView view = new MusicView(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        view.setOnMusicListener(recorder);

        // A 40 s track: a 15 s clip can start at 25 s at the latest; 12.3 s rounds up to 13 s.
        view.setTimeRange(40_000, 12_300);
        // 40,000 ms gives a max of 40, and 12,300 ms rounded up gives a progress of 13.
        DiscreteSeekBar bar = view.findViewById(R.id.discrete);
        assertEquals("00:13", ((TextView) view.findViewById(R.id.starttime)).getText().toString());
        assertEquals("00:40", ((TextView) view.findViewById(R.id.endtimer)).getText().toString());
        assertEquals(40, bar.getMax());
        assertEquals(13, bar.getProgress());

        // Dragging past the last start snaps back; releasing there seeks to 25 s.
        bar.setProgress(33);
        // 40 - 15 = 25 is the largest start allowed, so 33 reads back as 25.
        assertEquals(25, bar.getProgress());
        // 30 is also past 25 and is held at 25, so releasing seeks to 25000 ms.
        bar.setProgress(30);
        org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        view.findViewById(R.id.music_ok).performClick();
        view.findViewById(R.id.music_close).performClick();

        // Confirm reports the same 25000 the seek did, and close yields cancel last.
        assertEquals("[start, seek 25000, confirm 25000, cancel]", recorder.calls.toString());
    }

    @Test
    public void confirmingWithoutDraggingReportsTheStartShown() {
        MusicView view = new MusicView(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        view.setOnMusicListener(recorder);

        view.setTimeRange(40_000, 12_300);
        view.findViewById(R.id.music_ok).performClick();

        // Without a drag, confirm reports the rounded-up start of 13 s as 13000 ms.
        assertEquals("[start, confirm 13000]", recorder.calls.toString());
    }
}
