// Stand-in for the Material Camera library's Camera2 fragment (com.afollestad.materialcamera, not
// served): records from the recorder's own surface, which the Camera2 pipeline fills.
package com.afollestad.materialcamera.internal;

import android.media.MediaRecorder;

public class Camera2Fragment extends BaseCameraFragment {

    public static Camera2Fragment newInstance() {
        return new Camera2Fragment();
    }

    @Override
    protected void setUpSource(MediaRecorder recorder, boolean frontFacing) {
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
    }

    @Override
    protected void releaseSource() {
    }
}
