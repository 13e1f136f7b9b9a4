/*
 * Shows one chat image full screen and lets the user save it. onCreate reads the local, thumbnail
 * and remote paths from the intent extras and shows the local file if it exists. Otherwise it asks
 * the chat client to download the message attachment while Glide loads the remote URL over a
 * thumbnail or default placeholder. A long press opens a bottom pop whose save button calls
 * saveImage, which may first request storage permission, with onRequestPermissionsResult calling
 * it again once granted. The bytes of the drawable on screen are written on a background executor,
 * checked by size, then announced to the media scanner.
 */
package com.welretra.radella.im.easeui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.locale.ToastUtil;

import core.infra.app.AppComponent;

import com.sytavik.welretra.lib.ui.BaseActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EMLog;
import com.sytavik.welretra.lib.GlideHelper;
import com.welretra.radella.im.ImResources.DrawableResources;
import com.welretra.radella.im.ImResources.IdResources;
import com.welretra.radella.im.ImResources.LayoutResources;
import com.welretra.radella.im.ImResources.StringResources;
import com.welretra.radella.im.easeui.widget.EasePhotoView;
import com.welretra.radella.im.utils.ImageConverter;
import com.welretra.radella.im.widget.IMBottomPop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class EaseShowBigImageActivity extends BaseActivity {

    private static final String LOG_TAG = "ShowBigImage";
    /**
     * Request code that onRequestPermissionsResult matches to route the answer back to saveImage.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 13119;

    private ProgressBar progressBar;
    private EasePhotoView photoView;

    /**
     * Paths from the intent extras; saveImage also reads them, in the order local, remote,
     * thumbnail, but only to pick the file extension.
     */
    private String localUrl;
    private String remoteUrl;
    private String thumbnailUrl;

    /**
     * Builds a name from the current local time as four-digit year, two-digit month, day, hour,
     * minute and second, and three-digit milliseconds (yyyyMMdd_HHmmss_SSS); Calendar months start
     * at zero, hence MONTH + 1.
     */
    private static String createTimestampName() {
        final Calendar c = Calendar.getInstance();
        return String.format(Locale.ENGLISH, "%04d%02d%02d_%02d%02d%02d_%03d",
            c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
            c.get(Calendar.MILLISECOND));
    }

    /**
     * Saves whatever drawable photoView is showing right now, not the file behind a URL.
     */
    private void saveImage() {
        // Parent of the public DCIM directory, i.e. the external storage root, so images go into a
        // folder beside DCIM rather than inside it.
        final String dcimPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getParent();
        if (TextUtils.isEmpty(dcimPath)) {
            Toast.makeText(this, StringResources.im_save_photo_fail, Toast.LENGTH_LONG).show();
            return;
        }
        if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                .WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            // Stops without saving; onRequestPermissionsResult calls saveImage again once every
            // permission is granted.
            return;
        }
        final String dirPath = joinPath(dcimPath, "exampleapp");
        // Picks the first non-empty of localUrl, remoteUrl and thumbnailUrl; if all are empty the
        // millisecond clock gives a string with no dot, so the extension becomes .jpg.
        String url = localUrl;
        if (TextUtils.isEmpty(url)) url = remoteUrl;
        if (TextUtils.isEmpty(url)) url = thumbnailUrl;
        if (TextUtils.isEmpty(url)) url = String.valueOf(System.currentTimeMillis());
        final String savePath = joinPath(dirPath, createTimestampName() + getFileExtension(url));
        final Drawable drawable = photoView.getDrawable();
        saveDrawableToFile(savePath, drawable);
    }

    private void setupLongClickSave() {
        // Built once per activity and reused by every long press.
        final IMBottomPop pop = new IMBottomPop(this) {
            @Override
            protected View onCreateView() {
                final View contentView = LayoutInflater.from(getActivity()).inflate(
                    LayoutResources.im_photo_save, null);
                contentView.findViewById(IdResources.saveimg).setOnClickListener(v -> {
                    saveImage();
                    dismiss();
                });
                contentView.findViewById(IdResources.cancel).setOnClickListener(v -> dismiss());
                return contentView;
            }
        };
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                pop.show();
                return false;
            }
        });
    }

    /**
     * Returns the text from the last dot to the end when it is shorter than 8 characters, else
     * .jpg; a null path also gives .jpg. For a/b.jpeg the dot is at 3 and 8 - 3 = 5, giving .jpeg;
     * for h.com/img the dot is at 1 and 9 - 1 = 8, so it falls back to .jpg.
     */
    private static String getFileExtension(String path) {
        if (path == null) return ".jpg";
        final int dot = path.lastIndexOf('.');
        if (dot < 0 || dot >= path.length() || path.length() - dot >= 8) return ".jpg";
        return path.substring(dot);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of using the default back handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutResources.ease_activity_show_big_image);
        super.onCreate(savedInstanceState);
        photoView = findViewById(IdResources.image);
        progressBar = findViewById(IdResources.pb_load_local);
        progressBar.setVisibility(View.GONE);
        localUrl = getIntent().getExtras().getString("localUrl");
        thumbnailUrl = getIntent().getExtras().getString("thumbnailUrl");
        remoteUrl = getIntent().getExtras().getString("remoteUrl");
        final String messageId = getIntent().getExtras().getString("messageId");
        // An existing local file is shown as is, with no download and no progress bar.
        if (!TextUtils.isEmpty(localUrl) && new File(localUrl).exists()) {
            GlideHelper.with(this).load(localUrl).into(photoView);
        } else {
            // The download is not awaited; the image below is loaded from remoteUrl by Glide on
            // its own.
            downloadMessageAttachment(messageId);
            // Context.getDrawable(int) exists only from API 21 (Lollipop); older devices go
            // through Resources.
            Drawable defaultDrawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? getDrawable(DrawableResources.im_default_guide_icon)
                : getResources().getDrawable(DrawableResources.im_default_guide_icon);
            // The thumbnail file is decoded as placeholder only when its path is non-empty and the
            // file exists; otherwise the default icon is used.
            Drawable placeholder = TextUtils.isEmpty(thumbnailUrl) ? defaultDrawable
                : new File(thumbnailUrl).exists() ? new BitmapDrawable(getResources(),
                    thumbnailUrl) : defaultDrawable;
            loadImage(remoteUrl, placeholder);
        }
        // A tap anywhere on the image closes the viewer.
        photoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupLongClickSave();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[]
        permissions, @NonNull int[] grantResults) {
        if (REQUEST_STORAGE_PERMISSION == requestCode) {
            // Any denied entry shows a hint and stops; an empty result array passes the loop, and
            // saveImage then checks the permission again itself.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showToastRes(this, StringResources.im_permission_tips);
                    return;
                }
            }
            saveImage();
            return;
        }
        // Other request codes go to the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Does nothing if the id is empty or the chat client has no stored message with that id.
     */
    private void downloadMessageAttachment(String messageId) {
        if (TextUtils.isEmpty(messageId)) return;
        EMMessage message = EMClient.getInstance().chatManager().getMessage
            (messageId);
        if (message == null) return;
        EMLog.e(LOG_TAG, "downloadAttachement");
        EMClient.getInstance().chatManager().downloadAttachment(message);
    }

    /**
     * load image into image view
     */
    private void loadImage(String url, Drawable placeholder) {
        // Stays visible until Glide reports either failure or success; both callbacks hide it.
        progressBar.setVisibility(View.VISIBLE);
        GlideHelper.with(this).load(url).placeholder(placeholder).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                // Returning false lets Glide go on with its normal handling, putting the error or
                // loaded drawable into the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(photoView);
    }


    /**
     * Runs on the application's background executor, so conversion and writing stay off the UI
     * thread, and toasts are posted back with runOnUiThread. A null drawable, as when nothing has
     * loaded yet, ends silently with no toast.
     */
    private void saveDrawableToFile(final String filePath, final Drawable drawable) {
        ((AppComponent) getApplicationContext()).dbContext().backgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (drawable != null) {
                    byte[] bytes = ImageConverter.getInstance().drawableToBytes(drawable);
                    writeBytesToFile(bytes, filePath);
                    final File savedFile = new File(filePath);
                    // The write swallows its own errors, so success is judged by the path being a
                    // file whose size matches the byte array.
                    if (!savedFile.isFile() || savedFile.length() != bytes.length) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getBaseContext(), StringResources
                                    .im_save_photo_fail, Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }
                    //通知图库更新
                    Uri uri = Uri.fromFile(savedFile);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), StringResources
                                .im_save_photo_success, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Missing parent folders are created, and any existing file is deleted before writing. Write
     * errors are only printed; the caller checks the written file.
     */
    private void writeBytesToFile(byte[] bytes, String filePath) {
        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        if (file.exists()) {
            file.delete();
        }
        // try-with-resources closes the stream even when the write fails.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a slash only when dirPath lacks a trailing one, so dir with a.jpg and dir/ with a.jpg
     * both give dir/a.jpg; an empty fileName returns dirPath unchanged.
     */
    private static String joinPath(String dirPath, String fileName) {
        return TextUtils.isEmpty(fileName) ? dirPath : dirPath + (dirPath.endsWith("/") ? "" :
            "/") + fileName;
    }
}
