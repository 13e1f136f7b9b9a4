/*
 * Contract a ScreenFragment forwards its lifecycle to: the delegate builds the view, learns when
 * it is created, shown or hidden, and handles activity results and its listener.
 */
package com.sytavik.accountkit.ui2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public interface ScreenDelegate {
    View createView(Activity context);

    void onStart();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void launchForResult(int requestCode, Intent intent);

    void onViewCreated(Activity context, View view);

    void setListener(ScreenListener listener);

    void onVisibilityChanged(boolean visible, Bundle state);

    ScreenListener getListener();

    void onPause();
}
