/*
 * Singleton RxJava mapping function that hands each MResponse to
 * UserPostListViewModel.cacheResponse and then returns the same response unchanged, so a stream
 * can cache responses as a side effect.
 */
package com.welretra.radella.ui.user;

import com.sytavik.welretra.model.MResponse;

import io.reactivex.functions.Function;

public final class ResultCacheFunction implements Function {
    public static final ResultCacheFunction INSTANCE = new ResultCacheFunction();

    private ResultCacheFunction() {
    }

    @Override
    public final Object apply(Object value) {
        MResponse response = (MResponse) value;
        UserPostListViewModel.cacheResponse(response);
        return response;
    }
}
