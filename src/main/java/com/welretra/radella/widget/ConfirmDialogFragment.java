/*
 * Confirm dialog that uses the login dialog theme and the OK string for its positive button;
 * newInstance stores the message and two flags in the fragment's arguments under the keys shown.
 */
package com.welretra.radella.widget;

import android.os.Bundle;

import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.welretra.radella.R;

public class ConfirmDialogFragment extends ConfirmDialog {
    public static ConfirmDialogFragment newInstance(String desc, boolean twoBtn,boolean showClose) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("desc", desc);
        args.putBoolean("cancel", twoBtn);
        args.putBoolean("cancel_outside",showClose);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getThemeResId() {
        return R.style.confirm_dialog_theme_login;
    }

    @Override
    protected int getPositiveTextResId() {
        return R.string.dialog_ok;
    }
}
