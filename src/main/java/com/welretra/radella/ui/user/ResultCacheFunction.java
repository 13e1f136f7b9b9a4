package com.welretra.radella.ui.user;

import com.sytavik.welretra.model.MResponse;

import io.reactivex.t0.o;

/**
 * Passes each MResponse through unchanged after handing it to UserPostListViewModel.cacheResponse.
 */
public final class ResultCacheFunction implements o {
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
