package com.welretra.radella.widget;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** Alert dialog builders of the app's screens. */
public class DialogBuilder {

    public static AlertDialog.Builder newBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static AlertDialog.Builder newBuilder(Context context, int themeResId) {
        return new AlertDialog.Builder(context, themeResId);
    }
}
