package com.welretra.radella.widget;

import android.content.Context;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.welretra.radella.R;

/** Alert dialog builders of the app's screens. */
public class DialogBuilder {

    public static AlertDialog.Builder newBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static AlertDialog.Builder newBuilder(Context context, int themeResId) {
        return new AlertDialog.Builder(context, themeResId);
    }

    /** Asks before the phone's contacts are read; OK hands on to the listener. */
    public static AlertDialog show(Context context, DialogInterface.OnClickListener onOk) {
        return newBuilder(context)
                .setMessage(R.string.add_friend_contacts_tip)
                .setPositiveButton(android.R.string.ok, onOk)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
