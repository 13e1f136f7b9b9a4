/*
 * Observer with empty onSubscribe and onComplete; subclasses supply onNext and onError, and the
 * Disposable is dropped.
 */
package com.welretra.radella.common;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class SimpleObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onComplete() {

    }
}
