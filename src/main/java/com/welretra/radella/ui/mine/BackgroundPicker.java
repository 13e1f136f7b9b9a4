/*
 * Shows a two-item dialog, built once in the constructor and reused by each show. Item 0 asks the
 * listener to pick a new image, and any other index asks it to show the current background, so the
 * order of the items array must match these indices.
 */
package com.welretra.radella.ui.mine;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.welretra.radella.R;

/**
 * The profile background's choices: pick a new image or view the current one.
 */
public class BackgroundPicker {

    public interface BackgroundPickerListener {
        void onPickImage();

        void onViewBackground();
    }

    private final AlertDialog dialog;

    public BackgroundPicker(Context context, final BackgroundPickerListener listener) {
        String[] items = {context.getString(R.string.pick_background_image), context.getString(R.string.view_background_image)};
        dialog = new AlertDialog.Builder(context).setItems(items, (d, which) -> {
            if (which == 0) {
                listener.onPickImage();
            } else {
                listener.onViewBackground();
            }
        }).create();
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        dialog.dismiss();
    }
}
