/*
 * Shows a two-item dialog and reports the choice. Item 0 asks the listener to pick an image, and
 * the other item flips roundAvatar and passes on the new value. The dialog is built once, so the
 * flag survives hide and show. It starts false, so the first toggle reports true.
 */
package com.welretra.radella.ui.mine;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.welretra.radella.R;

/**
 * The avatar's choices: pick a new image, or switch between a round and a square avatar.
 */
public class AvatarPicker {

    public interface AvatarPickerListener {
        void onPickImage();

        void onRoundAvatarChanged(boolean roundAvatar);
    }

    private final AlertDialog dialog;
    private boolean roundAvatar;

    public AvatarPicker(Context context, final AvatarPickerListener listener) {
        String[] items = {context.getString(R.string.pick_avatar_image), context.getString(R.string.round_avatar)};
        dialog = new AlertDialog.Builder(context).setItems(items, (d, which) -> {
            if (which == 0) {
                listener.onPickImage();
            } else {
                roundAvatar = !roundAvatar;
                listener.onRoundAvatarChanged(roundAvatar);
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
