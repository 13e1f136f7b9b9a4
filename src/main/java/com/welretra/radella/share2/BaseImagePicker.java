/*
 * Lets the user pick one image with a picture selector, then uploads it and reports progress to
 * subclasses. attach opens the selector under requestCode, and the result is routed to onResult.
 * onResult keeps the first chosen item, decides which path to upload and calls uploadFile.
 * uploadFile calls onUploadStart, uploads through uploadImage or uploadAvatar depending on
 * uploadMode, and reports onUploadSuccess or onUploadError; on completion it may delete the item's
 * cached files. The setters return this so options can be chained, and they must be set before
 * attach, which reads them.
 */
package com.welretra.radella.share2;

import android.app.Activity;
import android.content.Intent;

import app.client.core.api.UploadApi;

import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.sytavik.welretra.lib.ui.ActivityResultHandler;
import com.sytavik.welretra.lib.ui.BaseActivity;
import com.sytavik.welretra.protocol.model.MediaUploadResult;
import com.welretra.radella.WelretraPictureSelector.PictureSelectorLauncher;
import com.welretra.radella.R;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.common.SimpleObserver;

import java.io.File;
import java.util.List;

public abstract class BaseImagePicker implements ActivityResultHandler {
    private int requestCode = 0;
    private UploadApi uploader = null;
    /**
     * 0 selects uploadImage and any other value selects uploadAvatar (see uploadFile).
     */
    private int uploadMode = 0;

    /**
     * These are read only when maxSizeEnabled is true, which setMaxSize sets along with them.
     */
    int maxWidth;
    int maxHeight;
    int cropWidth;
    int cropHeight;

    boolean showCamera = true;
    boolean cropEnabled = false;
    boolean maxSizeEnabled = false;

    /**
     * When true, a completed upload removes the cached files of selectedMedia through
     * deleteCachedFiles.
     */
    boolean deleteCacheAfterUpload = true;
    /**
     * Path of the last file sent for upload; it stays empty until a result arrives.
     */
    private String imagePath = "";
    /**
     * First item from the last successful pick; it stays null until onResult receives one.
     */
    private LocalMedia selectedMedia = null;

    public BaseImagePicker(int requestCode, UploadApi uploader) {
        this.requestCode = requestCode;
        this.uploader = uploader;
    }

    private void uploadFile(String filePath) {
        File file = new File(filePath);
        // onUploadStart runs synchronously before the request is made, so subclasses see the start
        // even if the upload then fails.
        onUploadStart(filePath);

        (uploadMode == 0 ? uploader.uploadImage(file) : uploader.uploadAvatar(file))
                .compose(RxCompose.unwrapResponse(true))
                .subscribe(new SimpleObserver<MediaUploadResult>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // getLocalizedMessage may return null, so subclasses can receive a null
                        // message.
                        onUploadError(e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(MediaUploadResult mediaUploadResult) {
                        // The server result's imagepath and thumbnailpath become the filePath and
                        // thumbPath arguments of onUploadSuccess.
                        onUploadSuccess(mediaUploadResult.imagepath, mediaUploadResult.thumbnailpath);
                    }

                    @Override
                    public void onComplete() {
                        // Cleanup runs only on completion, not on error, so the cached files
                        // remain after a failed upload.
                        if (deleteCacheAfterUpload) deleteCachedFiles();
                    }
                });
    }

    protected abstract void onUploadStart(String filePath);

    protected abstract void onUploadSuccess(String filePath, String thumbPath);

    protected abstract void onUploadError(String message);

    public BaseImagePicker setShowCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public BaseImagePicker setMaxSize(int w, int h) {
        maxSizeEnabled = true;
        maxWidth = w;
        maxHeight = h;
        return this;
    }

    public BaseImagePicker setAvatarMode() {
        // Preset: crop to 480 by 480, max size values 1 and 1, and uploadMode 1, so uploadFile
        // uses uploadAvatar.
        setCropSize(480, 480);
        setMaxSize(1, 1);
        setUploadMode(1);
        return this;
    }

    public String getSelectedPath() {
        // Returns null before any pick. The value comes from the selected item rather than
        // imagePath, so it can differ from the path that was uploaded.
        return selectedMedia != null ? selectedMedia.g() : null;
    }

    public String getImagePath() {
        return imagePath;
    }

    private void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    public BaseImagePicker setCropSize(int w, int h) {
        cropEnabled = true;
        cropWidth = w;
        cropHeight = h;
        return this;
    }

    public BaseImagePicker setDeleteCacheAfterUpload(boolean deleteCacheAfterUpload) {
        this.deleteCacheAfterUpload = deleteCacheAfterUpload;
        return this;
    }

    public BaseImagePicker setUploadMode(int uploadMode) {
        this.uploadMode = uploadMode;
        return this;
    }

    public BaseImagePicker setBannerMode() {
        // Preset: crop to 1080 by 420, max size values 3 and 1, and uploadMode 0, so uploadFile
        // uses uploadImage.
        setCropSize(1080, 420);
        setMaxSize(3, 1);
        setUploadMode(0);
        return this;
    }

    @Override
    public int getResultCode() {
        // This is the request code from the constructor, the same one attach launches the selector
        // with, so results carrying it belong to this picker.
        return requestCode;
    }

    @Override
    public void attach(BaseActivity activity) {
        PictureSelectionModel config = PictureSelector.create(activity).b(1);
        config.i(R.style.picture_white_style)
                .h(1)
                .b(showCamera)
                .l(false)
                .c(cropEnabled)
                .o(true)
                .f(100);
        // The calls guarded by cropEnabled and maxSizeEnabled pass the crop and max-size fields,
        // so they apply only after setCropSize or setMaxSize has been called.
        if (cropEnabled) {
            config.a(cropWidth, cropHeight)
                    .p(true);
        }
        if (maxSizeEnabled) {
            config.c(maxWidth, maxHeight);
        }
        // The selector opens with requestCode, so its result comes back under getResultCode.
        PictureSelectorLauncher.openWelretraPictureSelector(activity, requestCode);
    }

    /**
     * Does nothing before a pick. Each cached path is deleted only when its matching check on
     * selectedMedia holds.
     */
    public void deleteCachedFiles() {
        if (selectedMedia != null) {
            if (selectedMedia.w()) {
                deleteFile(selectedMedia.a());
            }
            if (selectedMedia.x()) {
                deleteFile(selectedMedia.b());
            }
        }
    }

    @Override
    public void onResult(int resultCode, Intent data) {
        // 图片选择结果回调
        if (resultCode == Activity.RESULT_OK) {
            // A result other than RESULT_OK, or a null or empty list, leaves the previous state
            // untouched and starts no upload. Only the first item of the list is used.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                selectedMedia = selectList.get(0);
                // The order matters: g() gives the default path, b() replaces it when x() holds,
                // and a() wins when w() holds because it is checked last.
                imagePath = selectedMedia.g();
                if (selectedMedia.x()) {
                    imagePath = selectedMedia.b();
                }
                if (selectedMedia.w()) {
                    imagePath = selectedMedia.a();
                }
                uploadFile(imagePath);
            }
        }
    }
}
