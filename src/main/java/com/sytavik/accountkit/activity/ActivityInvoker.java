package com.sytavik.accountkit.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Work that AssistActivity runs: it starts a screen for a result and takes the result back.
 */
public interface ActivityInvoker {
    void startForResult(Activity context);

    /**
     * Returns true when the result was this invoker's, which finishes the host.
     */
    boolean onActivityResult(Activity context, int requestCode, int resultCode, Intent data);
}
