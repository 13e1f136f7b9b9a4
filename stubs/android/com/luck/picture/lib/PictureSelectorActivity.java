// Stand-in for PictureSelector 2.2's PictureSelectorActivity (that version is not served), under the
// shrunk names the app calls: the gallery screen. It lists the device's images and videos
// (MediaStore); a tap picks one, which goes a(list) -> f(list) -> e(list) -> the result intent; the
// camera button takes a picture through the device's camera (I()), added to the picks.
package com.luck.picture.lib;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.luck.picture.lib.i.c_2;
import com.luck.picture.lib.k.a_2;
import com.luck.picture.lib.k.b_2;
import com.welretra.radella.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends AppCompatActivity {
    private static final int REQUEST_CAMERA = 909;

    /** The selection settings. */
    protected c_2 b = c_2.b();
    /** Where the camera writes its picture. */
    protected String L3;
    /** What is picked so far. */
    protected List<b_2> Q3 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_selector);
        final List<b_2> media = queryMedia();
        List<String> names = new ArrayList<>();
        for (b_2 m : media) {
            names.add(new File(m.g()).getName());
        }
        ListView list = findViewById(R.id.picture_recycler);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            List<b_2> picked = new ArrayList<>(Q3);
            picked.add(media.get(position));
            a(picked);
        });
        findViewById(R.id.picture_left_back).setOnClickListener(v -> A());
        findViewById(R.id.picture_camera).setOnClickListener(v -> I());
    }

    private List<b_2> queryMedia() {
        List<b_2> media = new ArrayList<>();
        Uri[] tables = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
        for (Uri table : tables) {
            String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE};
            try (Cursor c = getContentResolver().query(table, columns, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    media.add(new b_2(c.getString(0), 0, c.getString(1)));
                }
            } catch (RuntimeException e) {
                // No media provider on this device: an empty gallery.
            }
        }
        return media;
    }

    /** Takes a picture with the device's camera. */
    public void I() {
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        L3 = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg").getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(L3)));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    /** Records a video with the device's camera. */
    public void K() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    /** Closes the screen. */
    public void A() {
        finish();
    }

    /** Hides the wait dialog; this screen shows none. */
    protected void B() {
    }

    public void eventBus(a_2 msg) {
        if (msg.medias != null) {
            a(msg.medias);
        }
    }

    /** The user's pick. */
    public void a(List<b_2> medias) {
        f(medias);
    }

    /** Hands the pick on as the result. */
    protected void f(List<b_2> medias) {
        e(medias);
    }

    protected void e(List<b_2> images) {
        setResult(RESULT_OK, d_2.a(images));
        A();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && L3 != null) {
            List<b_2> picked = new ArrayList<>(Q3);
            picked.add(new b_2(L3, 0, b.a == 2 ? "video/mp4" : "image/jpeg"));
            e(picked);
        }
    }
}
