/*
 * Records a voice clip from the microphone into an AMR file under the app's private "voice" folder
 * while the press-to-speak button is held. onPressToSpeakBtnTouch drives everything. ACTION_DOWN
 * starts a recording, ACTION_MOVE switches the hint text, and ACTION_UP either discards the clip
 * or stops it and hands its path and length to the callback. The recorder, voiceFile and startTime
 * fields carry one recording from startRecording to stopRecording or discardRecording.
 */
package com.welretra.radella.im.easeui.menu;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welretra.radella.im.ImResources;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice message while the press-to-speak button is held: shown while recording, it tells
 * whether lifting the finger sends or (after sliding up off the button) cancels. A recording shorter
 * than a second is dropped.
 */
public class EaseVoiceRecorderView extends TextView {

    /**
     * Non-null exactly while a recording runs, which is what isRecording reports; it is set only
     * after start() succeeds and nulled on every stop or failure.
     */
    private MediaRecorder recorder;
    /**
     * File of the current recording, or of the last one once stopped; the callback receives its
     * path after it is stopped.
     */
    private File voiceFile;
    private long startTime;

    public EaseVoiceRecorderView(Context context) {
        super(context);
        setUp();
    }

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    private void setUp() {
        setGravity(Gravity.CENTER);
        setVisibility(View.INVISIBLE);
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /**
     * Returns true for down, move and up so the button keeps receiving the gesture; any other
     * action (for example ACTION_CANCEL) discards the clip and returns false.
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                // getY is relative to the touched button, so a negative value means the finger has
                // moved above its top edge.
                setText(event.getY() < 0 ? ImResources.StringResources.im_release_to_cancel
                        : ImResources.StringResources.im_move_up_to_cancel);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (event.getY() < 0) {
                    discardRecording();
                } else {
                    // stopRecording returns 0 for a clip under one second or for a recording that
                    // never started, so no callback follows in those cases.
                    int seconds = stopRecording();
                    if (seconds > 0 && callback != null) {
                        callback.onVoiceRecordComplete(voiceFile.getAbsolutePath(), seconds);
                    }
                }
                return true;
            default:
                v.setPressed(false);
                discardRecording();
                return false;
        }
    }

    private void startRecording() {
        // Stops and deletes any recording still running, so at most one MediaRecorder is alive at
        // a time.
        discardRecording();
        File dir = new File(getContext().getFilesDir(), "voice");
        dir.mkdirs();
        voiceFile = new File(dir, "voice_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, output format, encoder, output file, prepare,
        // start; setting the encoder before the format throws IllegalStateException.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            return;
        }
        // The start time is taken only after start() succeeded, so the measured length excludes
        // setup time.
        startTime = SystemClock.elapsedRealtime();
        setText(ImResources.StringResources.im_move_up_to_cancel);
        setVisibility(View.VISIBLE);
    }

    /** The length in whole seconds; 0 when nothing usable was recorded. */
    private int stopRecording() {
        setVisibility(View.INVISIBLE);
        if (recorder == null) {
            return 0;
        }
        try {
            // stop() throws a RuntimeException when no valid audio was captured, for example right
            // after start; it is caught so release still runs.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        // Integer division truncates: 1999 ms gives 1 second and is kept, while 999 ms gives 0 and
        // the file is deleted.
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        if (seconds < 1) {
            voiceFile.delete();
            return 0;
        }
        return seconds;
    }

    private void discardRecording() {
        // Short clips are already deleted inside stopRecording, so only a clip of one second or
        // more is deleted here; with no recorder running, the file of an earlier finished clip is
        // left alone.
        if (stopRecording() > 0) {
            voiceFile.delete();
        }
    }

    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }
}
