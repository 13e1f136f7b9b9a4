/*
 * Wraps a Dialog docked at the bottom edge, full width and as tall as its content. The dialog and
 * its view are built on the first show and then reused, so onCreateView runs at most once per
 * instance. dismiss only closes the dialog and keeps it for the next show.
 */
package com.welretra.radella.im.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A sheet at the bottom of the screen whose content the subclass builds in onCreateView. The
 * optional dismiss runnable runs each time the sheet closes.
 */
public abstract class IMBottomPop {
    private final Activity activity;
    private Dialog dialog;
    private Runnable onDismiss;

    public IMBottomPop(Activity activity) {
        this.activity = activity;
    }

    protected abstract android.view.View onCreateView();

    public Activity getActivity() {
        return activity;
    }

    public void setOnDismissRunnable(Runnable onDismiss) {
        this.onDismiss = onDismiss;
    }

    public void show() {
        // A finishing activity gets no dialog.
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(onCreateView());
            // The listener reads onDismiss when the dialog closes, so a runnable set after the
            // first show still runs.
            dialog.setOnDismissListener(d -> {
                if (onDismiss != null) {
                    onDismiss.run();
                }
            });
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                // The width fills the screen and the height wraps the view built by onCreateView.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        dialog.show();
    }

    public void dismiss() {
        // Closing before the first show, or closing twice, does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
