/*
 * Serves as a handoff activity that runs an ActivityInvoker registered through setInvoker before
 * launch. On the first creation it moves the static invoker into an instance field, calls
 * startForResult and suppresses the transition animation. On recreation after a configuration
 * change it reuses the invoker kept as the non-configuration instance instead of starting again.
 * It passes each result to the invoker and finishes once the invoker returns true.
 */
package com.sytavik.accountkit;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.sytavik.accountkit.activity.ActivityInvoker;

public class AssistActivity extends AppCompatActivity {
    private ActivityInvoker invoker;
    /**
     * Taken only once: onCreate clears it after taking it, so a later launch with no new
     * setInvoker finishes at once.
     */
    private static ActivityInvoker sInvoker;

    public static void setInvoker(ActivityInvoker invoker) {
        sInvoker = invoker;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An instance with no invoker, such as one that found no static invoker at creation, just
        // finishes.
        if (invoker == null) {
            finish();
            return;
        }
        if (invoker.onActivityResult(this, requestCode, resultCode, data)) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Object retained = getLastCustomNonConfigurationInstance();
        if (retained instanceof ActivityInvoker) {
            invoker = (ActivityInvoker) retained;
        } else if (sInvoker == null) {
            finish();
        } else {
            invoker = sInvoker;
            sInvoker = null;
            invoker.startForResult(this);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return invoker;
    }
}
