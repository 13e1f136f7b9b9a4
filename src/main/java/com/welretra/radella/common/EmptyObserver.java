package com.welretra.radella.common;

/**
 * Subscribes to a call whose result is ignored.
 */
public class EmptyObserver<T> extends BaseObserver<T> {
    @Override
    public void onNext(T t) {
    }
}
