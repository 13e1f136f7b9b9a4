package com.sytavik.welretra.lib.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.sytavik.welretra.lib.event.ProgressController;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The base of the app's screens: a reference-counted progress dialog, pending activity results
 * (ActivityResultHandler), streams disposed with the screen, and the layout direction of the
 * locale (unless a screen sets rtlThemeEnabled to false before super.onCreate).
 */
public class BaseActivity extends AppCompatActivity {
    protected boolean rtlThemeEnabled = true;
    private ProgressController progressController;
    private final List<ActivityResultHandler> resultHandlers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rtlThemeEnabled) {
            getWindow().getDecorView().setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
        }
    }

    public boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** Shows the status bar with the screen's chrome, and hides it (full screen) without. */
    public void setFullscreen(boolean statusBarVisible) {
        if (statusBarVisible) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Dark status-bar icons over a light screen top when true, light icons when false. */
    public void setLightStatusBar(boolean light) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    protected void applyPortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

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
        return autoDisposeUntil(Lifecycle.Event.ON_DESTROY);
    }

    public <T> AutoDisposeConverter<T> autoDisposeUntil(Lifecycle.Event event) {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, event));
    }

    /** A result that no registered handler asked for. */
    protected void onActivityResultFallback(int requestCode, int resultCode, Intent data) {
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
        boolean handled = false;
        for (ActivityResultHandler handler : new ArrayList<>(resultHandlers)) {
            if (handler.getResultCode() == requestCode) {
                resultHandlers.remove(handler);
                handler.onResult(resultCode, data);
                handled = true;
            }
        }
        if (!handled) {
            onActivityResultFallback(requestCode, resultCode, data);
        }
    }

}
