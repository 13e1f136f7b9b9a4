package com.welretra.radella.common;

/**
 * An observer for results that may be dropped on failure: errors are only printed.
 */
public abstract class BaseObserver<T> extends SimpleObserver<T> {
    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }
}
