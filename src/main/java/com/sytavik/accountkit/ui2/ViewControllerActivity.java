/*
 * Activity that hosts a ViewControllerManager, which must be set through
 * setupViewControllerManager before any back press or activity result arrives, since those are
 * forwarded without a null check. It hides the top controller on pause and reshows it on each
 * resume after the first.
 */
package com.sytavik.accountkit.ui2;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

public class ViewControllerActivity extends ThemedActivity {
    protected ViewControllerManager vcm;
    private int resumeCount = 0;

    private void onViewControllerPause() {
        if (vcm != null) {
            vcm.hideTop();
        }
    }

    private void onViewControllerResume() {
        if (vcm != null) {
            vcm.resumeTopWithState(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        vcm.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!vcm.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent background lets the window behind show through wherever the controllers
        // leave the screen uncovered.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onPause() {
        super.onPause();
        onViewControllerPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCount++;
        // The first resume is skipped because the initial controller was already shown when it was
        // added to the stack.
        if (resumeCount != 1) {
            onViewControllerResume();
        }

    }

    protected final void setupViewControllerManager(ViewControllerManager manager) {
        vcm = manager;
    }
}
