/*
 * Entry activity for the controller stack; when the build enables dialog style it sizes the window
 * before creation, and it never closes on outside touches.
 */
package com.sytavik.accountkit.ui2;

import android.os.Bundle;

import com.sytavik.accountkit.BuildConfig;
import com.sytavik.accountkit.ui.WindowSizeHelper;

public class AccountKitActivity extends ViewControllerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (BuildConfig.dialogStyle) {
            WindowSizeHelper.applyWindowSize(this, getResources().getConfiguration());
        }
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
    }
}
