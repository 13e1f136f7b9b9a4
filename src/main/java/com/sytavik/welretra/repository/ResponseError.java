/*
 * Wraps a server response in an exception whose message is the response message, and keeps the
 * whole response for callers that need its code or data.
 */
package com.sytavik.welretra.repository;

import com.sytavik.welretra.model.MResponse;

public class ResponseError extends Exception {
    private MResponse<Object> mResponse;

    public ResponseError(MResponse<Object> mResponse) {
        super(mResponse.getMessage());
        this.mResponse = mResponse;
    }

    public MResponse<Object> getResponse() {
        return mResponse;
    }
}
