package com.sytavik.welretra.lib.ui;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.sytavik.welretra.lib.event.ProgressController;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the app's screens: a reference-counted progress dialog, pending activity results
 * (ActivityResultHandler) and streams disposed with the screen.
 */
public class BaseActivity extends AppCompatActivity {
    private ProgressController progressController;
    private final List<ActivityResultHandler> resultHandlers = new ArrayList<>();

    private ProgressController progress() {
        if (progressController == null) {
            progressController = new ProgressController(this);
            getLifecycle().addObserver(progressController);
        }
        return progressController;
    }

    public void showProgress() {
        progress().showProgress();
    }

    public void setProgressVisible(boolean cancelable) {
        progress().showProgress(cancelable);
    }

    public void hideProgress() {
        progress().hideProgress();
    }

    public <T> AutoDisposeConverter<T> autoDisposeUntilDestroy() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    /**
     * Keeps the handler until the result of its request code comes back, and lets it start its
     * activity.
     */
    public void registerActivityResultHandler(ActivityResultHandler handler) {
        resultHandlers.add(handler);
        handler.attach(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ActivityResultHandler handler : new ArrayList<>(resultHandlers)) {
            if (handler.getResultCode() == requestCode) {
                resultHandlers.remove(handler);
                handler.onResult(resultCode, data);
            }
        }
    }

}
