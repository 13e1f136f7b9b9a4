/*
 * Callbacks a screen uses to push screens or controllers, report results, handle back or
 * previous-screen requests, and ask the host to close.
 */
package com.sytavik.accountkit.ui2;

import android.content.Intent;
import android.os.Bundle;

public interface ScreenListener {
    void onScreenAdded(ScreenDelegate screen, Bundle state);
    void onControllerAdded(ViewController controller, Bundle state);
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
    boolean handleBack(Bundle state);
    boolean onPreviousRequested(Bundle state);
    void onResult(int code, Intent data);
    void onClose();
}
