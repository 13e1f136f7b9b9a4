// Stand-in for the Material Camera library's fragment for the old camera API
// (com.afollestad.materialcamera, not served): opens the front or back camera, hands it to the
// recorder and releases it afterwards.
package com.afollestad.materialcamera.internal;

import android.hardware.Camera;
import android.media.MediaRecorder;

public class CameraFragment extends BaseCameraFragment {

    private Camera camera;

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    @Override
    protected void setUpSource(MediaRecorder recorder, boolean frontFacing) {
        int wanted = frontFacing ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                id = i;
                break;
            }
        }
        camera = Camera.open(id);
        camera.unlock();
        recorder.setCamera(camera);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
    }

    @Override
    protected void releaseSource() {
        if (camera != null) {
            camera.lock();
            camera.release();
            camera = null;
        }
    }
}
