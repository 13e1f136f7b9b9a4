// Stand-in for the com.image.picker image picker library (not served): picks an image through the
// system's content chooser and writes it, scaled down and JPEG-compressed, into the output folder.
package com.image.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A pick runs in two steps. pick starts the chooser on the activity it is passed, and the host
 * must forward its onActivityResult here. The image is then read through the constructor's
 * activity and scaled down to fit both limits, so 4000x3000 with limits of 1000x1000 gives a scale
 * of 0.25 and 1000x750. It is then written as a JPEG. Any failure, a null intent included, reaches
 * onFailure.
 */
public class ImagePicker {
    public static final int REQUEST_PICK = 0x1a9e;

    public interface Callback {
        void onImageSelected(String imageFilePath);

        void onFailure();
    }

    private final Activity activity;
    private String outputDirectory;
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;
    private int quality = 100;
    private Callback callback;

    public ImagePicker(Activity activity) {
        this.activity = activity;
        this.outputDirectory = activity.getCacheDir().getPath();
    }

    public void setOutputDirectory(String outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    public void setMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void pick(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            Bitmap bitmap;
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            File dir = new File(outputDirectory);
            dir.mkdirs();
            File out = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            }
            if (callback != null) {
                callback.onImageSelected(out.getPath());
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString("image_picker_output", outputDirectory);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        String dir = savedInstanceState.getString("image_picker_output");
        if (dir != null) {
            outputDirectory = dir;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The content chooser needs no permission, so there is no pending pick to resume.
    }
}
