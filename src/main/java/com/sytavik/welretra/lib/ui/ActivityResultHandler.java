package com.sytavik.welretra.lib.ui;

import android.content.Intent;

/**
 * A pending activity result: BaseActivity.registerActivityResultHandler attaches it (it starts its
 * activity there with getResultCode() as request code) and hands it the result of that request.
 */
public interface ActivityResultHandler {
    /** The request code that the handler starts its activity with. */
    int getResultCode();

    void attach(BaseActivity activity);

    void onResult(int resultCode, Intent data);
}
