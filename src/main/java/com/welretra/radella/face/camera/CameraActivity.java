/*
 * Runs from a capture button through the system camera app and back. capture picks photo or video
 * from the mode extra, creates a timestamped file under the app's external files folder and asks
 * the camera app to write into it through a FileProvider URI. onActivityResult then checks the
 * file and either returns its path to the caller through finishWith or opens the publisher. The
 * output file and its mime type are kept in the instance state, so they survive if the activity is
 * recreated while the camera app is in front.
 */
package com.welretra.radella.face.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.sytavik.welretra.protocol.model.MusicInfo;
import com.welretra.radella.R;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The camera screen: takes a photo or a video through the device's camera and hands it back to
 * the screen that asked for it (the picture selector reads the ISFromCameraActivity result), or,
 * started without asking for a result, hands it on to the post publisher.
 * Without a camera on the device nothing is taken, and the result carries no path.
 */
public class CameraActivity extends AppCompatActivity {
    /**
     * Intent extra keys. EXTRA_MODE takes one of the MODE values below and defaults to MODE_ANY.
     */
    public static final String EXTRA_MODE = "camera_mode";
    public static final String EXTRA_MUSIC = "musicInfo";
    /**
     * MODE_ANY and MODE_PHOTO both capture a photo; only MODE_VIDEO captures a video.
     */
    public static final int MODE_ANY = 0;
    public static final int MODE_PHOTO = 1;
    public static final int MODE_VIDEO = 2;
    /** PictureSelector's mime types for images and videos. */
    static final int MIME_IMAGE = 1;
    static final int MIME_VIDEO = 2;
    /**
     * Request code for the camera app's answer; onActivityResult ignores any other code.
     */
    private static final int REQUEST_CAPTURE = 0x51;
    /** The result keys that WelretraPictureSelectorActivity reads. */
    static final String RESULT_MIME_TYPE = "mimeType";
    static final String RESULT_IS_CAMERA = "is_camera";
    static final String RESULT_CAMERA_PATH = "cameraPath";

    /**
     * output and outputMime describe the capture in progress; capture sets them and
     * onActivityResult reads them.
     */
    private int mode;
    private File output;
    private int outputMime;

    /**
     * Started without asking for a result, so a finished capture goes to the publisher instead of
     * back to the caller.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CameraActivity.class));
    }

    /**
     * Sends the music info as an extra, together with video mode.
     */
    public static void launchWithMusic(Activity activity, MusicInfo musicInfo) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(EXTRA_MODE, MODE_VIDEO);
        intent.putExtra(EXTRA_MUSIC, musicInfo);
        activity.startActivity(intent);
    }

    /**
     * Started for a result, so the capture's path comes back through finishWith under requestCode.
     */
    public static void startPhotoCapture(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(EXTRA_MODE, MODE_PHOTO);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startVideoCapture(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(EXTRA_MODE, MODE_VIDEO);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_ANY);
        // Restoring these lets the result still find its file when the activity was recreated
        // during the capture.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("camera_output");
            if (path != null) {
                output = new File(path);
            }
            outputMime = savedInstanceState.getInt("camera_output_mime");
        }
        // Closing answers the caller as if nothing was taken.
        findViewById(R.id.camera_close).setOnClickListener(v -> finishWith(null, -1));
        findViewById(R.id.camera_capture).setOnClickListener(v -> capture(mode != MODE_VIDEO));
    }

    private boolean hasCamera() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    private void capture(boolean photo) {
        Intent intent = new Intent(photo ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
        // Both checks must pass: the device must report a camera and some app must handle the
        // capture intent. Otherwise a toast is shown and nothing else changes.
        if (!hasCamera() || intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File(getExternalFilesDir(null), "camera");
        dir.mkdirs();
        // The file is named by the current time in milliseconds, with an extension chosen by the
        // kind of capture.
        output = new File(dir, System.currentTimeMillis() + (photo ? ".jpg" : ".mp4"));
        outputMime = photo ? MIME_IMAGE : MIME_VIDEO;
        // The authority is the package name plus .fileprovider and has to match the FileProvider
        // declared for the app. The write flag lets the camera app write into the file.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", output);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // A cancelled capture or a missing file leaves the screen open, so the user can try again.
        if (resultCode == RESULT_OK && output != null && output.exists()) {
            // getCallingActivity is non-null only when this screen was started for a result.
            if (getCallingActivity() != null) {
                finishWith(output.getAbsolutePath(), outputMime);
                return;
            }
            // started to post (the main bar's Post button, a sound's page): the capture goes on to the publisher
            if (outputMime == MIME_VIDEO) {
                PublishPostActivity.startVideo(this, output.getAbsolutePath());
            } else {
                PublishPostActivity.startPictures(this, new ArrayList<>(Collections.singletonList(output.getAbsolutePath())));
            }
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (output != null) {
            outState.putString("camera_output", output.getAbsolutePath());
        }
        outState.putInt("camera_output_mime", outputMime);
    }

    @Override
    public void onBackPressed() {
        // Back, like close, answers with an empty result rather than a plain cancellation.
        finishWith(null, -1);
    }

    /** A null path answers that nothing was taken. */
    private void finishWith(String path, int mimeType) {
        Intent result = new Intent();
        result.putExtra("ISFromCameraActivity", true);
        result.putExtra(RESULT_MIME_TYPE, mimeType);
        result.putExtra(RESULT_IS_CAMERA, path != null);
        if (path != null) {
            result.putExtra(RESULT_CAMERA_PATH, path);
        }
        // RESULT_OK is sent even when nothing was taken. The caller tells the cases apart by
        // is_camera being false, the missing path and a mimeType of -1.
        setResult(RESULT_OK, result);
        finish();
    }
}
