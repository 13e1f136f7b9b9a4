/*
 * Runs a Runnable on the Android main thread after a delay. It emits one placeholder item, holds
 * it back for the given milliseconds, then calls the runnable when the item arrives.
 */
package com.welretra.radella.common;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class DelayedRunner{
    /**
     * The subscription is not stored, so a scheduled run cannot be cancelled from here.
     */
    public static void runDelayed(int delayMillis, final Runnable runnable){
            delay(delayMillis).subscribe(new SimpleObserver<String>() {
                @Override
                public void onNext(String ignored) {
                    runnable.run();
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }
            });
    }

    private static Observable<String> delay(int delayMillis){
        // The empty string only carries the signal, and its value is never read; delay times on
        // RxJava's computation scheduler, and observeOn moves the callback to the main thread.
        return Observable.just("").delay(delayMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
