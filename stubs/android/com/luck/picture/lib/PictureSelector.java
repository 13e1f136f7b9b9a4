// Stand-in for PictureSelector 2.2's PictureSelector (that version is not served): the entry that
// starts a selection and carries the picked media back in the result intent.
package com.luck.picture.lib;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private final Fragment fragment;

    private PictureSelector(Fragment fragment) {
        this.fragment = fragment;
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment);
    }

    public static PictureSelector create(android.app.Activity activity) {
        return new PictureSelector(null);
    }

    /** Opens the camera for the given kind of media. */
    public PictureSelectionModel a(int mimeType) {
        return new PictureSelectionModel(fragment, mimeType, true);
    }

    /** Opens the gallery for the given kind of media. */
    public PictureSelectionModel b(int mimeType) {
        return new PictureSelectionModel(fragment, mimeType, false);
    }

    public static Intent putIntentResult(List<LocalMedia> media) {
        return new Intent().putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, new ArrayList<>(media));
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> media = data == null ? null : data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        return media == null ? new ArrayList<>() : media;
    }
}
