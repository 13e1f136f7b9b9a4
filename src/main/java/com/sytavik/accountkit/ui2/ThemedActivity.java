/*
 * Base activity that localizes its context, picks an Arabic theme variant, fixes the layout
 * direction and, on platforms before O, locks orientation, all before creation. It also has
 * helpers that pack a code and description into the result intent. Subclasses set dialogStyle and
 * applyOrientation before onCreate runs, to choose the theme family and whether orientation is
 * locked.
 */
package com.sytavik.accountkit.ui2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.util.OrientationUtils;
import com.sytavik.accountkit.ui.LocaleHelper;

public class ThemedActivity extends AppCompatActivity {
    protected boolean applyOrientation = true;
    protected boolean dialogStyle = false;

    /**
     * RTL for Arabic locales and LTR otherwise, set on the decor view so the views under it
     * inherit it.
     */
    private void requestDirection() {
        if (LocaleHelper.isArabicLocale()) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Locks the activity to whichever orientation the device is in at creation, so later rotations
     * do not change it.
     */
    private void requestOrientation() {
        // ROTATION_0 and ROTATION_180 request portrait; ROTATION_90 and ROTATION_270 request
        // landscape.
        int rotation = OrientationUtils.getRotation(this);
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AccountKitClient.getSession().localizeContext(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setTheme is called before super.onCreate so the chosen style is in place before any
        // views are inflated; non-Arabic locales keep the theme already set.
        if (dialogStyle) {
            if (LocaleHelper.isArabicLocale()) {
                setTheme(R.style.mena_accountkit_style_dialog_AR);
            }
        } else {
            if (LocaleHelper.isArabicLocale()) {
                setTheme(R.style.mena_accountkit_style_fullscreen_AR);
            }
        }
        if (applyOrientation && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestOrientation();
        }
        requestDirection();
        super.onCreate(savedInstanceState);
    }

    protected void setCancelResult(String rawResponse) {
        // The cancel outcome is carried as code -2000 in the extras, while the activity result
        // itself stays RESULT_OK.
        setResult(-2000, rawResponse);
    }

    protected void setResult(int code, String result) {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", code);
        intent.putExtra("intent_key_callback_result_desc", result);
        setResult(RESULT_OK, intent);
    }
}
