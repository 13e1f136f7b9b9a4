/*
 * Adapts an RxJava Observer to PageCallback: each emitted value goes to onResult with a null
 * error, and an error goes with a null value. The observer passes itself along so the callback can
 * read its mode, retry and error-display flags; onSubscribe and onComplete do nothing.
 */
package com.welretra.radella.ui.home;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class PostPageObserver<T> implements Observer<T>{

    public static final int REFRESH = 0;
    public static final int LOAD_MORE = 1;
    /**
     * Only read by the callback; this observer never retries on its own.
     */
    public boolean retryOnError = false;
    public int mode = REFRESH;
    public boolean showErrors = false;
    public PageCallback<T> callback;

    public boolean isMode(int mode) {
        return this.mode == mode;
    }

    public boolean isRefresh() {
        return isMode(REFRESH);
    }

    public boolean isLoadMore() {
        return isMode(LOAD_MORE);
    }

    public PostPageObserver( int mode, boolean retryOnError, PageCallback<T> callback) {
        this.mode = mode;
        this.retryOnError = retryOnError;
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        callback.onResult(null, e, this);
    }

    @Override
    public void onNext(T value) {
        callback.onResult(value, null, this);
    }

    @Override
    public void onComplete() {

    }

    public interface PageCallback<T> {
        void onResult(T pagedList, Throwable error, PostPageObserver observer);
    }
}
