/*
 * Shows the Camera1 preview in a GLSurfaceView, lets a FrameListener change each frame on the GL
 * thread, and can record video or save a snapshot of what was drawn. The constructor only picks a
 * facing. onSurfaceCreated makes the OES texture and starts the preview, then sets up the listener
 * after a background asset copy. After that, each onPreviewFrame stores the YUV buffer and asks
 * for a render. onDrawFrame updates the texture, calls processFrame, draws the result, then feeds
 * the recorder and any pending capture. openCamera also fetches remote config that changes the
 * static FaceConfig video size, duration and bitrate.
 */
package com.welretra.radella.face.camera2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import common.base.app.BaseApplication;

import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.protocol.model.AppConfig;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.repository.ConfigRepository;
import com.welretra.radella.R;
import com.welretra.radella.face.FaceConfig;
import com.welretra.radella.face.camera.CameraHelper;
import com.welretra.radella.face.gl.OesDrawer;
import com.welretra.radella.face.gl.TextureDrawer;
import com.welretra.radella.face.gl.filter.GlUtil;
import com.welretra.radella.face.recorder.VideoRecorder;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * a camera renderer which draws the camera preview into a {@link GLSurfaceView}
 */
public class CameraRenderer implements Camera.PreviewCallback,
        GLSurfaceView.Renderer {
    public static final String TAG = CameraRenderer.class.getSimpleName();
    private static final int FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Number of preview buffers given to the camera; startPreview queues all of them, and
     * onPreviewFrame hands each one back as soon as it arrives.
     */
    private static final int BUFFER_COUNT = 3;

    /**
     * the render callback for the {@link CameraRenderer}
     */
    public interface FrameListener {
        /**
         * send back Gl commands in this call to assure they are executed in opengl thread.
         *
         * @param gl     the GL reference
         * @param config the GL config
         */
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        /**
         * send back Gl commands in this call to assure they are executed in opengl thread.
         *
         * @param gl     the GL reference
         * @param width  the opengl view width
         * @param height the opengl view height
         */
        void onSurfaceChanged(GL10 gl, int width, int height);

        /**
         * called after the camera has been opened and configured.
         *
         * @param facing         the facing of the opened camera
         * @param sensorRotation mainly from camera orientation
         */
        void onCameraOpened(int facing, int sensorRotation);

        /**
         * processes a preview frame on the opengl thread.
         *
         * @param data      the image data.
         * @param textureId the camera texture id
         * @param width     the image width
         * @param height    the image height
         * @return the manipulated texture id. A value {@code <= 0} makes the renderer
         * draw the plain camera texture instead.
         */
        int processFrame(byte[] data, int textureId, int width, int height);

        /**
         * final release
         */
        void release();
    }

    /**
     * used to callback when the photo is taken
     */
    public interface BitmapCallback {
        /**
         * called with the captured bitmap
         *
         * @param bitmap the callback bitmap
         */
        void onBitmapCaptured(Bitmap bitmap);
    }

    /**
     * View size in pixels. onSurfaceChanged replaces it, and it sets both the draw transform and
     * the snapshot size.
     */
    private int viewWidth = 1280;
    private int viewHeight = 720;
    private int facing = FACING_FRONT;

    /**
     * Requested preview size passed to chooseBestPreviewSize; openCamera overwrites it with the
     * chosen size, which also sets the length of the callback buffers.
     */
    private int previewWidth = 1280;
    private int previewHeight = 720;

    /**
     * GL_TEXTURE_EXTERNAL_OES texture that receives camera images. It is 0 while no GL surface
     * exists, so openCamera skips starting the preview and onSurfaceCreated starts it later.
     */
    private int textureId;
    private boolean paused;

    private Camera camera;
    private byte[][] previewBuffers;
    /**
     * Most recent preview buffer. It is null until the first frame and again after releaseCamera;
     * while null, onDrawFrame only redraws and switchCamera does nothing.
     */
    private byte[] latestFrame;

    private GLSurfaceView glView;

    /**
     * Filled by SurfaceTexture.getTransformMatrix on each frame and reused for drawing and
     * recording.
     */
    private final float[] texMatrix = new float[16];

    private SurfaceTexture cameraTexture;
    private TextureDrawer baseFilter;
    private OesDrawer cameraFilter;

    /**
     * Last texture returned by processFrame. It stays 0 until the listener is ready, and any value
     * <= 0 makes onDrawFrame draw the raw camera texture.
     */
    private int filteredTextureId;
    private FrameListener frameListener;
    private int sensorOrientation;
    private Activity activity;
    /**
     * captureRequested blocks new requests until captureFrame finishes; capturePending is a
     * one-shot flag used up by the next drawn frame.
     */
    private boolean captureRequested = false;
    private boolean capturePending = false;
    private int cameraCount = 1;
    private int orientationState = -1;

    /**
     * No camera is opened here, so frames only start after openCurrentCamera is called.
     */
    public CameraRenderer(int count, Activity activity, GLSurfaceView glView, FrameListener frameListener) {
        this.activity = activity;
        this.glView = glView;
        this.frameListener = frameListener;
        selectCamera(count);
    }

    /**
     * Needs an opened camera and a live textureId, because the SurfaceTexture created below wraps
     * that texture.
     */
    private synchronized void startPreview() {
        Log.i(TAG, "handleCameraStartPreview");
        if (camera == null) {
            return;
        }
        if (previewBuffers == null || previewBuffers[0].length != previewWidth * previewHeight * 3 / 2) {
            // One 12-bit-per-pixel YUV 4:2:0 frame takes w*h*3/2 bytes, so 1280x720 gives
            // 1,382,400. The buffers are reused by later starts while the preview size stays the same.
            previewBuffers = new byte[BUFFER_COUNT][previewWidth * previewHeight * 3 / 2];
        }

        try {
            // With-buffer callbacks only fill buffers that are queued, so all BUFFER_COUNT buffers
            // are queued before the preview starts.
            camera.setPreviewCallbackWithBuffer(this);
            for (int i = 0; i < BUFFER_COUNT; i++) {
                camera.addCallbackBuffer(previewBuffers[i]);
            }
            // Each start binds a fresh SurfaceTexture to the current textureId, so a texture
            // re-created after pause is picked up; the old one is released first.
            if (cameraTexture != null) {
                cameraTexture.release();
            }
            cameraTexture = new SurfaceTexture(textureId);
            camera.setPreviewTexture(cameraTexture);

            camera.startPreview();

        } catch (IOException e) {
            // If the preview texture can't be attached, the activity finishes.
            e.printStackTrace();
            activity.finish();
        }
    }

    /**
     * Returns null and finishes the activity when no output path was set; otherwise creates any
     * missing parent folders.
     */
    private File prepareOutputFile() {
        if (TextUtils.isEmpty(outputPath)) {
            activity.finish();
            return null;
        }
        File outputMp4 = new File(outputPath);
        if (!outputMp4.getParentFile().exists()) {
            outputMp4.getParentFile().mkdirs();
        }
        return outputMp4;
    }

    /**
     * Runs on the GL thread (queued by pause) because it deletes a GL texture. Setting textureId
     * to 0 stops openCamera from starting a preview on the deleted texture. Clearing surfaceReady
     * keeps processFrame from running until the listener is set up again.
     */
    private void releaseResources() {
        if (cameraTexture != null) {
            cameraTexture.release();
            cameraTexture = null;
        }
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
        if (baseFilter != null) {
            baseFilter.release();
            baseFilter = null;
        }
        surfaceReady = false;
        frameListener.release();
        releaseCamera();
    }

    private void releaseCamera() {
        Log.i(TAG, "release camera");
        latestFrame = null;
        if (camera != null) {
            try {
                // The callback is cleared before stopping so no frame arrives during release. If
                // any step throws, the error is printed and camera keeps its reference.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.lock();

                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopCamera() {
        releaseCamera();
    }

    public void openCurrentCamera() {
        openCamera(facing);
    }

    /**
     * The stop is queued on the GL thread, where recordFrame also drives the recorder; nothing
     * happens unless a recorder exists in sync mode.
     */
    public void stopRecording() {
        if (recorder != null && recorder.hasMode(RECORD_SYNC)) {
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    recorder.stop();
                }
            });
        }
    }

    /**
     * A second call before the current capture finishes is ignored.
     */
    public void requestCapture() {
        if (captureRequested) {
            return;
        }
        this.capturePending = true;
        this.captureRequested = true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // No frame yet: draw the last filtered texture and return without requesting another
        // render, so drawing resumes when onPreviewFrame calls requestRender.
        if (latestFrame == null) {
            baseFilter.drawFrame(filteredTextureId, texMatrix, GlUtil.computeViewMatrix(GlUtil.IDENTITY_MATRIX,
                    viewWidth, viewHeight, previewHeight, previewWidth));
            return;
        }
        try {
            // Latches the newest camera image into textureId and reads its transform; if this
            // throws, the last filtered texture is drawn instead.
            cameraTexture.updateTexImage();
            cameraTexture.getTransformMatrix(texMatrix);
        } catch (Exception e) {
            baseFilter.drawFrame(filteredTextureId, texMatrix, GlUtil.computeViewMatrix(GlUtil.IDENTITY_MATRIX,
                    viewWidth, viewHeight, previewHeight, previewWidth));
            return;
        }

        // Until the background setup has run the listener's onSurfaceCreated, processFrame is
        // skipped and filteredTextureId keeps its old value.
        if (surfaceReady) {
            filteredTextureId = frameListener.processFrame(latestFrame, textureId, previewWidth, previewHeight);
        }

        // A result <= 0 (including the initial 0) means the listener gave nothing, so the OES
        // texture is drawn through the external-texture drawer; otherwise the listener's 2D
        // texture is drawn.
        if (filteredTextureId <= 0) {
            cameraFilter.drawFrame(textureId, texMatrix, GlUtil.computeViewMatrix(GlUtil.IDENTITY_MATRIX,
                    viewWidth, viewHeight, previewHeight, previewWidth));
        } else {
            baseFilter.drawFrame(filteredTextureId, texMatrix, GlUtil.computeViewMatrix(GlUtil.IDENTITY_MATRIX,
                    viewWidth, viewHeight, previewHeight, previewWidth));
        }

        // Recording and capture come after drawing, so glReadPixels in captureFrame reads the
        // frame just drawn.
        recordFrame(filteredTextureId);
        captureFrame(gl);
        // Asks for the next draw at once, so rendering keeps going between preview callbacks.
        glView.requestRender();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Stores only a reference and queues the same buffer back to the camera right away, then
        // wakes the GL thread.
        latestFrame = data;
        this.camera.addCallbackBuffer(data);
        glView.requestRender();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // The listener's GL setup runs here on the GL thread.
        frameListener.onSurfaceChanged(gl, width, height);
    }

    /**
     * Set on the GL thread after the listener's onSurfaceCreated finishes; releaseResources clears
     * it.
     */
    private boolean surfaceReady;

    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        // Drawers and the OES texture are made before startPreview, which binds a SurfaceTexture
        // to textureId.
        baseFilter = new TextureDrawer();
        cameraFilter = new OesDrawer();
        textureId = GlUtil.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        startPreview();
        ((BaseApplication)activity.getApplication())
                .getAppExecutors().background().execute(new Runnable(){
            @Override
            public void run() {
                // Asset copying runs off the GL thread, and listener setup is queued back onto it.
                // surfaceReady is set last, so processFrame never sees a half-prepared listener.
                AssetCopier.copyAssets(activity);
                glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        frameListener.onSurfaceCreated(gl, config);
                        surfaceReady = true;
                    }
                });
            }
        });
    }

    /**
     * The argument is a facing value. Any open camera is released first. Then the first
     * cameraCount ids are scanned and the first one with a matching facing is opened; if an id
     * throws, it is released and the scan moves on.
     */
    private void openCamera(int count) {
        Log.i(TAG, "open Camera");
        releaseCamera();
        int index = -1;
        for (int i = 0; i < cameraCount; i++) {
            try {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == count) {
                    index = i;
                    camera = Camera.open(i);
                    facing = count;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                releaseCamera();
            }
        }

        // If no id matched or opening failed, the activity finishes.
        if (index != -1 && camera != null) {
            sensorOrientation = CameraHelper.getCameraOrientation(index);
            CameraHelper.setDisplayOrientation(activity, index, camera);
            Camera.Parameters parameters = camera.getParameters();
            CameraHelper.applyDefaultParameters(parameters);
            int[] size = CameraHelper.chooseBestPreviewSize(parameters, previewWidth, previewHeight);

            previewWidth = size[0];
            previewHeight = size[1];
            // The video config works in portrait terms: a 1280x720 preview is passed as width 720,
            // height 1280.
            int tempPreviewWidth = previewWidth;
            int tempPreviewHeight = previewHeight;
            if (tempPreviewWidth > tempPreviewHeight) {
                tempPreviewWidth = previewHeight;
                tempPreviewHeight = previewWidth;
            }

            loadVideoConfig(tempPreviewWidth, tempPreviewHeight);

            // Parameters are applied before startPreview so the buffers are sized for the chosen
            // preview.
            camera.setParameters(parameters);

            // While there is no GL texture yet, onSurfaceCreated starts the preview instead.
            if (textureId > 0) {
                startPreview();
            }

            // The listener is told the facing and sensor rotation only after the camera is set up.
            frameListener.onCameraOpened(facing, sensorOrientation);
        } else {
            releaseCamera();
            activity.finish();
        }
    }

    /**
     * 处理录制
     *
     * @param textureId the final texture id
     */
    private void recordFrame(final int textureId) {
        // RECORD_VIDEO mode: a missing output file ends the activity; otherwise the recorder is
        // started with the current EGL context, so this must run on the GL thread, and with the
        // current camera frame timestamp.
        if (recorder != null && recorder.hasMode(RECORD_VIDEO)) {
            final File outputFile = prepareOutputFile();
            if (outputFile == null) {
                activity.finish();
                return;
            }
            // The recorder size and duration come from the static FaceConfig values at this
            // moment, so they reflect whatever loadVideoConfig has stored by then.
            recorder.start(new VideoRecorder.RecordParams(outputFile,
                    FaceConfig.VIDEO_WIDTH,
                    FaceConfig.VIDEO_HEIGHT,
                    FaceConfig.MAX_DURATION,
                    EGL14.eglGetCurrentContext(),
                    cameraTexture.getTimestamp(),
                    audioEnabled));
            recorder.drawFrame(baseFilter, textureId, texMatrix);

            recorder.setListener(recordListener);
        }
        // RECORD_SYNC mode: the processed texture is drawn into the recorder and the camera
        // SurfaceTexture is handed over each frame.
        if (recorder != null && recorder.hasMode(RECORD_SYNC)) {
            recorder.drawFrame(baseFilter, textureId, texMatrix);
            recorder.setSurfaceTexture(cameraTexture);
        }
    }

    /**
     * Only the GL view is resumed; the camera released by pause has to be reopened with
     * openCurrentCamera.
     */
    public void resume() {
        glView.onResume();
    }

    /**
     * The GL release is queued before glView.onPause so it runs on the GL thread while the context
     * still exists; the camera is also released right away on the calling thread.
     */
    public void pause() {
        glView.queueEvent(new Runnable(){
            @Override
            public void run() {
                releaseResources();
            }
        });
        glView.onPause();
        releaseCamera();
    }

    /**
     * Stores count as the number of ids openCamera scans and picks front facing if any of them is
     * front.
     */
    public void selectCamera(int count) {
        try {
            this.cameraCount = count;
            int cameraFacing = -1;
            for (int i = 0; i < count; i++) {
                try {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == FACING_FRONT) {
                        cameraFacing = cameraInfo.facing;
                        break;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // No front camera found: use the facing of id 0. With count 0 this lookup may throw,
            // which is caught below.
            if (cameraFacing == -1) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(0, cameraInfo);
                cameraFacing = cameraInfo.facing;
            }

            facing = cameraFacing;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    private void configureCamera(Camera.CameraInfo cameraInfo) {
        orientationState = 1;
        sensorOrientation = cameraInfo.orientation;
        CameraHelper.setDisplayOrientation(activity, camera, cameraInfo);
        Camera.Parameters parameters = camera.getParameters();
        CameraHelper.applyDefaultParameters(parameters);
        int[] size = CameraHelper.chooseBestPreviewSize(parameters, previewWidth, previewHeight);

        previewWidth = size[0];
        previewHeight = size[1];

        int tempPreviewWidth = previewWidth;
        int tempPreviewHeight = previewHeight;
        if (tempPreviewWidth > tempPreviewHeight) {
            tempPreviewWidth = previewHeight;
            tempPreviewHeight = previewWidth;
        }

        loadVideoConfig(tempPreviewWidth, tempPreviewHeight);

        camera.setParameters(parameters);

        if (textureId > 0) {
            startPreview();
        }
    }

    /**
     * Only a response with code 0 and a non-empty videorecordlist changes FaceConfig; errors are
     * only printed.
     */
    @SuppressLint("NewApi")
    private void loadVideoConfig(int tempPreviewWidth, int tempPreviewHeight) {
        ConfigRepository.getInstance(activity).getCommonConfig()
                .a(Schedulers.b())
                .c(Schedulers.b())
                .b(commonConfigResponse -> {
                    if (commonConfigResponse != null && commonConfigResponse.getCode() == 0) {
                        if (commonConfigResponse.getData() != null && commonConfigResponse.getData().videorecordlist != null
                                && !commonConfigResponse.getData().videorecordlist.isEmpty()) {
                            applyVideoRecordConfig(tempPreviewWidth, commonConfigResponse.getData().videorecordlist);
                            // Height keeps the preview aspect at the new width. Example: portrait
                            // 720x1280 with VIDEO_WIDTH 540 gives 1280 * 0.75 = 960.
                            FaceConfig.VIDEO_HEIGHT = (int) (tempPreviewHeight * ((FaceConfig.VIDEO_WIDTH * 1.0f) / (tempPreviewWidth * 1.0f)));
                            // Odd heights are rounded up to even. Example: width 541 gives 961.78,
                            // cut to 961, then 962.
                            if (FaceConfig.VIDEO_HEIGHT%2>0) {
                                FaceConfig.VIDEO_HEIGHT +=1;
                            }
                        }
                    }
                }, throwable -> throwable.printStackTrace());
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * The level used to match entries is 0 without a role, 1 for any viplevel above 0, and 2 for
     * viplevel 0 with at least 1000 fans. Example: viplevel 0 with 1500 fans matches entries with
     * viplevel 2. Only the first match is used.
     */
    private void applyVideoRecordConfig(int previewWidth,
                                        List<AppConfig.VideoRecord> videorecordlist) {
        AppConfig.VideoRecord videoRecord = null;
        if (videorecordlist != null) {
            if (!videorecordlist.isEmpty()) {
                BaseApplication application = (BaseApplication) activity.getApplicationContext();
                RoleResult roleResult = application.getUserStore().getRoleResult();
                int viptype = 0;
                Role role = null;
                if (roleResult != null) {
                    role = roleResult.role;
                }
                if (role != null) {
                    viptype = role.viplevel;
                    if (viptype == 0) {
                        int popularity = role.fanscount;
                        if (popularity >= 1000) {
                            viptype = 2;
                        }
                    } else if (viptype > 0) {
                        viptype = 1;
                    }
                }
                for (AppConfig.VideoRecord vr : videorecordlist) {
                    if (vr != null && vr.viplevel == viptype) {
                        videoRecord = vr;
                        break;
                    }
                }
            }
        }

        // The duration is always taken from the match, but width and bitrate only when the preview
        // width reaches the resolution. Example: preview width 720 and resolution 540 set
        // VIDEO_WIDTH to 540; resolution 1080 leaves both unchanged.
        if (videoRecord != null) {
            FaceConfig.MAX_DURATION = videoRecord.duration;
            if (previewWidth >= videoRecord.resolution) {
                FaceConfig.VIDEO_WIDTH = videoRecord.resolution;
                FaceConfig.SAMPLE_RATE = videoRecord.bitrate;
            }
        }
    }

    /**
     * Ignored until a frame has arrived.
     */
    public void switchCamera() {
        if (latestFrame == null) {
            return;
        }
        // Front goes to 0, which is Camera.CameraInfo.CAMERA_FACING_BACK; any other facing goes to
        // front.
        openCamera(facing == FACING_FRONT ? 0 : FACING_FRONT);
    }

    private String outputPath;
    private boolean audioEnabled;
    private VideoRecorder recorder;
    private VideoRecorder.RecorderListener recordListener;
    /**
     * Mode flags checked with recorder.hasMode in recordFrame and stopRecording.
     */
    private static final int RECORD_SYNC = 1;
    private static final int RECORD_VIDEO = 2;

    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    public void setAudioEnabled(boolean enabled) {
        this.audioEnabled = enabled;
    }

    /**
     * Each call makes a new VideoRecorder. Until this is called, recorder is null and recording
     * calls do nothing.
     */
    public void setRecordListener(VideoRecorder.RecorderListener recordListener) {
        recorder = new VideoRecorder();
        this.recordListener = recordListener;
    }

    /**
     * Runs on the GL thread right after drawing.
     */
    private void captureFrame(GL10 gl) {
        if (!capturePending) {
            return;
        }
        capturePending = false;
        try {
            // The viewport is reset to the full view before reading back.
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            final int pixelCount = viewWidth * viewHeight;
            // Four RGBA bytes per pixel: 1280x720 needs 3,686,400 bytes.
            final ByteBuffer buffer = ByteBuffer.allocateDirect(pixelCount * 4);
            buffer.order(ByteOrder.nativeOrder());
            gl.glReadPixels(0, 0, viewWidth, viewHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
            int[] pixelArray = new int[pixelCount];
            buffer.asIntBuffer().get(pixelArray);

            final Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
            // GL rows start at the bottom, so a start offset at the last row with a negative
            // stride flips the image. For 1280x720 the offset is 921600 - 1280 = 920320.
            bitmap.setPixels(pixelArray, pixelCount - viewWidth, -viewWidth, 0, 0, viewWidth, viewHeight);
            // Color fixing and the callback run on a background thread, so onBitmapCaptured is not
            // called on the GL or UI thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    short buf[] = new short[pixelCount];
                    ShortBuffer sb = ShortBuffer.wrap(buf);
                    bitmap.copyPixelsToBuffer(sb);

                    // Making created bitmap (from OpenGL points) compatible with Android bitmap
                    for (int i = 0; i < pixelCount; i++) {
                        short v = buf[i];
                        // Swaps the 5-bit fields at bits 11-15 and 0-4 and keeps green. Example:
                        // 0xF800 becomes 0x001F.
                        buf[i] = (short) (((v & 0x1f) << 11) | (v & 0x07e0) | ((v & 0xf800) >> 11));
                    }
                    sb.rewind();
                    bitmap.copyPixelsFromBuffer(sb);
                    if (photoCallback != null) {
                        photoCallback.onBitmapCaptured(bitmap);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while reading back shows a low-memory toast on the UI thread.
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.post_low_memory, Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            // Clearing the flag here lets new requests in, even after a failure.
            captureRequested = false;
        }
    }

    private BitmapCallback photoCallback;

    /**
     * The callback is invoked from a background thread.
     */
    public void setPhotoCallback(BitmapCallback callback) {
        this.photoCallback = callback;
    }
}
