/*
 * Hands back the response given to its constructor from every apply call, whatever the input.
 * Because the Function is raw-typed, it fits any map call, and the result is converted to the
 * expected type unchecked.
 */
package com.welretra.radella.common;

import com.sytavik.welretra.model.MResponse;

import io.reactivex.functions.Function;

// Maps any result back to the captured response.
public final class ResponseMerger implements Function {
    private final MResponse response;

    public ResponseMerger(MResponse response) {
        this.response = response;
    }

    public final Object apply(Object ignored) {
        return this.response;
    }
}
