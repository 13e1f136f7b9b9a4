/*
 * Feeds synthetic touch events straight into the recorder's press-to-speak handler against a plain
 * View, recording each reported path and length in seconds. A down event starts recording and
 * shows the recorder; an up event after a 3000 ms sleep must report a single .amr path of 3
 * seconds. A move to y = -50, above the button, followed by an up event reports nothing. A 300 ms
 * press reports nothing either, and leaves the recorder idle.
 */
package com.welretra.radella.im.easeui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Holding press-to-speak records a voice message; sliding up off the button or a tap sends none. */
@RunWith(RobolectricTestRunner.class)
public class EaseVoiceRecorderViewTest {
    private final EaseVoiceRecorderView recorder = new EaseVoiceRecorderView(RuntimeEnvironment.getApplication());
    private final View button = new View(RuntimeEnvironment.getApplication());
    /**
     * Both lists are filled only by the callback, so paths and lengths stay index-aligned.
     */
    private final List<String> paths = new ArrayList<>();
    private final List<Integer> lengths = new ArrayList<>();

    private boolean touch(int action, float y) {
        // Every event uses the current uptime with x fixed at 10; only the action and y change
        // between calls.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0);
        return recorder.onPressToSpeakBtnTouch(button, event, (path, seconds) -> {
            paths.add(path);
            lengths.add(seconds);
        });
    }

    @Test
    public void holdingRecordsAndReleasingSends() {
        touch(MotionEvent.ACTION_DOWN, 10);
        assertTrue(recorder.isRecording());
        assertEquals(View.VISIBLE, recorder.getVisibility());

        // Under Robolectric this sleep moves the clock forward 3000 ms without waiting, which the
        // recorder reports as a length of 3.
        SystemClock.sleep(3000);
        touch(MotionEvent.ACTION_UP, 10);

        assertFalse(recorder.isRecording());
        assertEquals(1, paths.size());
        assertTrue(paths.get(0).endsWith(".amr"));
        assertEquals(3, (int) lengths.get(0));
    }

    @Test
    public void slidingUpCancelsAndATapSendsNothing() {
        touch(MotionEvent.ACTION_DOWN, 10);
        SystemClock.sleep(3000);
        // y = -50 lies above the button's top edge; the up event at the same height then ends the
        // press without a send.
        touch(MotionEvent.ACTION_MOVE, -50);
        touch(MotionEvent.ACTION_UP, -50);
        assertTrue(paths.isEmpty());

        touch(MotionEvent.ACTION_DOWN, 10);
        // 300 ms is too short a hold for any message to be reported.
        SystemClock.sleep(300);
        touch(MotionEvent.ACTION_UP, 10);
        assertTrue(paths.isEmpty());
        assertFalse(recorder.isRecording());
    }
}
