// Stand-in for PictureSelector 2.2's PictureSelectionModel (that version is not served): keeps the
// selection settings that the app gives under the library's shrunk setter names.
package com.luck.picture.lib;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PictureSelectionModel {
    private final Fragment fragment;
    private final int mimeType;
    private final boolean camera;
    private final Map<String, Object> settings = new HashMap<>();

    PictureSelectionModel(Fragment fragment, int mimeType, boolean camera) {
        this.fragment = fragment;
        this.mimeType = mimeType;
        this.camera = camera;
    }

    public int getMimeType() {
        return mimeType;
    }

    public boolean isCamera() {
        return camera;
    }

    public Object get(String key) {
        return settings.get(key);
    }

    /**
     * Every setter only stores its value in this map, which get reads back by key; in
     * PictureSelector the model's setters instead write the shared selection config that its
     * gallery screen reads, so settings given here do not reach c_2 or PictureSelectorActivity.
     */
    private PictureSelectionModel set(String key, Object value) {
        settings.put(key, value);
        return this;
    }

    public PictureSelectionModel i(int themeStyle) {
        return set("theme", themeStyle);
    }

    public PictureSelectionModel d(int maxSelectNum) {
        return set("maxSelectNum", maxSelectNum);
    }

    public PictureSelectionModel e(int minSelectNum) {
        return set("minSelectNum", minSelectNum);
    }

    public PictureSelectionModel c(int imageSpanCount) {
        return set("imageSpanCount", imageSpanCount);
    }

    public PictureSelectionModel h(int selectionMode) {
        return set("selectionMode", selectionMode);
    }

    public PictureSelectionModel f(int minimumCompressSize) {
        return set("minimumCompressSize", minimumCompressSize);
    }

    public PictureSelectionModel d(boolean previewImage) {
        return set("previewImage", previewImage);
    }

    public PictureSelectionModel g(boolean previewVideo) {
        return set("previewVideo", previewVideo);
    }

    public PictureSelectionModel i(boolean isCamera) {
        return set("isCamera", isCamera);
    }

    public PictureSelectionModel c(boolean enableCrop) {
        return set("enableCrop", enableCrop);
    }

    public PictureSelectionModel b(boolean compress) {
        return set("compress", compress);
    }

    public PictureSelectionModel l(boolean isGif) {
        return set("isGif", isGif);
    }

    public PictureSelectionModel r(boolean openClickSound) {
        return set("openClickSound", openClickSound);
    }

    public PictureSelectionModel h(boolean isZoomAnim) {
        return set("isZoomAnim", isZoomAnim);
    }

    public PictureSelectionModel a(String outputCameraPath) {
        return set("outputCameraPath", outputCameraPath);
    }

    public PictureSelectionModel b(int width, int height) {
        return set("glideOverride", new int[]{width, height});
    }

    public PictureSelectionModel o(boolean showCropFrame) {
        return set("showCropFrame", showCropFrame);
    }

    public PictureSelectionModel p(boolean scaleEnabled) {
        return set("scaleEnabled", scaleEnabled);
    }

    public PictureSelectionModel a(int cropWidth, int cropHeight) {
        return set("cropSize", new int[]{cropWidth, cropHeight});
    }

    public PictureSelectionModel c(int aspectRatioX, int aspectRatioY) {
        return set("aspectRatio", new int[]{aspectRatioX, aspectRatioY});
    }

    public PictureSelectionModel a(List<?> selectionMedia) {
        return set("selectionMedia", selectionMedia);
    }
}
