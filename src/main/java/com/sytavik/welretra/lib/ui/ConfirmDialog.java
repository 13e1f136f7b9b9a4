package com.sytavik.welretra.lib.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;

/**
 * The confirm dialog as the screens use it: ConfirmDialogExt set up through the same argument keys
 * ("desc", "cancel", "cancel_outside", "OK_TEXT"); its result LiveData gets true on OK.
 */
public class ConfirmDialog extends ConfirmDialogExt {

    public static ConfirmDialog newInstance(String desc) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString(ConfirmDialogExt.Companion.getDescKey(), desc);
        dialog.setArguments(args);
        return dialog;
    }

    public LiveData<Boolean> getResultLiveData() {
        return getConfirmLiveData();
    }

    public void show3(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
