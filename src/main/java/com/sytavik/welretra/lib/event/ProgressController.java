/*
 * Shows a single transparent, untitled progress dialog over an activity and counts nested show
 * requests, so the dialog stays up until every show has a matching hide or cancel. Requests made
 * while the activity is below STARTED only raise the count. The ON_START handler then creates the
 * dialog, and ON_STOP dismisses it without touching the count. These handlers fire only if the
 * instance is added to the activity's lifecycle as an observer, because the constructor only reads
 * the lifecycle.
 */
package com.sytavik.welretra.lib.event;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.sytavik.welretra.lib.R;

public class ProgressController implements LifecycleObserver {
    private AppCompatActivity activity;
    private AppCompatDialog dialog;
    private Lifecycle lifecycle;
    private int showCount = 0;
    private boolean cancelable = true;

    public ProgressController(AppCompatActivity activity) {
        lifecycle = activity.getLifecycle();
        this.activity = activity;
    }

    /**
     * Example: two shows then one hide leave the count at 1 and the dialog up; the second hide
     * reaches 0 and dismisses it. Extra hides are logged and the count is clamped back to 0.
     */
    public void hideProgress() {
        showCount--;
        if (showCount <= 0) {
            doDismiss();
            if (showCount < 0) {
                Log.e("ProgressController", "showProgress-hideProgress not match");
            }

            showCount = 0;
        }
    }


    public void showProgress() {
        showProgress(true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void doDismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void doShow() {
        showDialog(cancelable);
    }

    public void showProgress(boolean cancelable) {
        showCount++;
        // The last flag is kept so that a dialog recreated on ON_START uses it.
        this.cancelable = cancelable;
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            showDialog(cancelable);
        }
    }

    public void showDialog(boolean cancelable) {
        if (showCount <= 0) {
            return;
        }

        if (dialog == null) {
            dialog = new AppCompatDialog(activity);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_progress);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(cancelable);

            dialog.setOnCancelListener((dialogInterface) -> {
                showCount--;
                // The field is cleared only if it still refers to this dialog, since a stop and
                // restart may already have replaced it.
                if (dialog == dialogInterface) {
                    dialog = null;
                }
            });


            dialog.show();
        }
    }
}
