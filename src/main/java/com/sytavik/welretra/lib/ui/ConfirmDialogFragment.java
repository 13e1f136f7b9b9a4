/*
 * Adds a factory that sets every dialog argument except the OK text, and copies a resource string
 * into that argument before the base dialog is built.
 */
package com.sytavik.welretra.lib.ui;

import android.app.Dialog;
import android.os.Bundle;

/**
 * A ConfirmDialog whose OK button text comes from getPositiveTextResId (0 keeps the layout's own
 * text).
 */
public class ConfirmDialogFragment extends ConfirmDialog {

    /**
     * Both flags are written explicitly, so the base class's default of true never applies to
     * dialogs made here.
     */
    public static ConfirmDialogFragment newInstance(String desc, boolean cancel, boolean cancelOutside) {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString(DESC_KEY, desc);
        args.putBoolean(CANCEL_KEY, cancel);
        args.putBoolean(CANCEL_OUTSIDE_KEY, cancelOutside);
        dialog.setArguments(args);
        return dialog;
    }

    protected int getPositiveTextResId() {
        return 0;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int textResId = getPositiveTextResId();
        // When the arguments are null, nothing is stored, but the base class still sets the button
        // text from the same resource id.
        if (textResId != 0 && getArguments() != null) {
            getArguments().putString(OK_TEXT_KEY, getString(textResId));
        }
        return super.onCreateDialog(savedInstanceState);
    }
}
