/*
 * Shows a full-screen guide image once. Creating it stores false under GUIDE_PREF_KEY, after which
 * shouldShowGuide, which otherwise defaults to true, returns false. Any touch on the image closes
 * it with the same fade used to open it.
 */
package com.welretra.radella.ui.post;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.sytavik.welretra.repository.PreferenceStore;
import com.welretra.radella.R;

public class PostBrowserGuideActivity extends Activity {
    public static final String GUIDE_PREF_KEY = "browser_guide";

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The flags are applied to the decor view before super.onCreate, and devices below Android
        // O are locked to portrait.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // Written as soon as the guide opens, so it counts as seen even if it closes without a
        // touch.
        PreferenceStore.putBoolean(this, Long.MAX_VALUE, "common_config", GUIDE_PREF_KEY, false);
        setContentView(R.layout.layout_browser_guide);
        ImageView imageView = findViewById(R.id.image);

        // Any touch event, including the first down, finishes the activity and is consumed.
        imageView.setOnTouchListener((v, event) -> {
            finish();
            return true;
        });
    }

    public static boolean shouldShowGuide(Context context) {
        return PreferenceStore.getBoolean(context, Long.MAX_VALUE, "common_config", GUIDE_PREF_KEY, true);
    }
}
