// Stand-in for the Material Camera library's camera fragment (com.afollestad.materialcamera, not
// served). It shows a record button (record / stop) and the app's two extra actions (pick from the
// folder, post a YouTube link), records through the device's MediaRecorder into a file in the
// capture screen's save folder, and hands the file to the capture screen when recording stops.
package com.afollestad.materialcamera.internal;

import android.app.Fragment;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public abstract class BaseCameraFragment extends Fragment {

    /** The app's extra actions on the capture screen. */
    public interface ActionInterface {
        void clickFolder();

        void clickYouTuber();
    }

    private ActionInterface actionInterface;
    private MediaRecorder recorder;
    private String outputUri;
    private Button recordButton;

    public void setActionInterface(ActionInterface actionInterface) {
        this.actionInterface = actionInterface;
    }

    /** The file of the last recording, or null before one was started. */
    public String getOutputUri() {
        return outputUri;
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /** Sets the recorder's video source (and the camera behind it). */
    protected abstract void setUpSource(MediaRecorder recorder, boolean frontFacing);

    /** Gives the camera back once the recorder is done with it. */
    protected abstract void releaseSource();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        recordButton = button(root, "Record", v -> {
            if (isRecording()) {
                stopRecording();
            } else {
                startRecording();
            }
        });
        button(root, "Folder", v -> {
            if (actionInterface != null) {
                actionInterface.clickFolder();
            }
        });
        button(root, "YouTube", v -> {
            if (actionInterface != null) {
                actionInterface.clickYouTuber();
            }
        });
        return root;
    }

    private Button button(LinearLayout root, String text, View.OnClickListener listener) {
        Button button = new Button(root.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        root.addView(button);
        return button;
    }

    public void startRecording() {
        BaseCaptureActivity activity = (BaseCaptureActivity) getActivity();
        File dir = activity.getSaveDir();
        dir.mkdirs();
        outputUri = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            setUpSource(recorder, activity.defaultToFrontFacing());
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (activity.hasLengthLimit()) {
                recorder.setMaxDuration((int) activity.getLengthLimit());
                recorder.setOnInfoListener((mr, what, extra) -> {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecording();
                    }
                });
            }
            recorder.setOutputFile(outputUri);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            releaseRecorder();
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        activity.setRecordingStart(System.currentTimeMillis());
        recordButton.setText("Stop");
    }

    public void stopRecording() {
        recorder.stop();
        releaseRecorder();
        recordButton.setText("Record");
        ((BaseCaptureActivity) getActivity()).onShowPreview(outputUri, false);
    }

    private void releaseRecorder() {
        recorder.release();
        recorder = null;
        releaseSource();
    }

    @Override
    public void onPause() {
        if (isRecording()) {
            recorder.stop();
            releaseRecorder();
        }
        super.onPause();
    }
}
