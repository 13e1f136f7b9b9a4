/*
 * Wraps a callback so it is invoked on the Android main thread. Calls made on the main looper run
 * directly, and others are posted through a Handler bound to the main looper. Exceptions from the
 * delegate are printed and swallowed on both paths, and a null delegate makes every call a no-op.
 */
package com.sytavik.accountkit.task;

import android.os.Handler;
import android.os.Looper;

import com.sytavik.accountkit.common.Callback;

public class MainThreadCallback<T> implements Callback<T> {
    private Callback<T> delegate;

    private MainThreadCallback(Callback<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onResult(int code, String message, T data) {
        if (this.delegate == null) {
            return;
        }
        // Posting is asynchronous, so a caller off the main thread returns before the delegate has
        // run.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            postToMain(code, message, data);
        } else {
            try {
                this.delegate.onResult(code, message, data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static <T> Callback<T> wrap(Callback<T> delegate) {
        return new MainThreadCallback<T>(delegate);
    }

    private void postToMain(final int code, final String message, final T data) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    delegate.onResult(code, message, data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
