package com.sytavik.accountkit.http;

import java.nio.charset.StandardCharsets;

/**
 * HTTP request execute result.
 */
public class HttpResult {

    /**
     * http call successful.
     */
    public static final int CODE_SUCCESS = 1;
    /**
     * http exception occurred.
     */
    public static final int CODE_EXCEPTION = 2;
    /**
     * http encode error.
     */
    public static final int CODE_ENCODE_ERROR = 3;
    /**
     * http response data error.
     */
    public static final int CODE_RESPONSE_ERROR = 4;
    /**
     * http client error.
     */
    public static final int CODE_CLIENT_ERROR = 5;
    /**
     * http server error.
     */
    public static final int CODE_SERVER_ERROR = 6;

    /**
     * Http error code.<br>
     * {@link #CODE_SUCCESS} means success.<br>
     * {@link #CODE_EXCEPTION} means an exception during the http exchange.<br>
     * {@link #CODE_ENCODE_ERROR} means request body encoding error.<br>
     * {@link #CODE_CLIENT_ERROR} means raised by http client.<br>
     * {@link #CODE_RESPONSE_ERROR} means response data verified error.<br>
     * {@link #CODE_SERVER_ERROR} means http server error.<br>
     */
    public int code;
    /**
     * Response data.
     */
    public byte[] data;

    public static final HttpResult create(int code, byte[] data) {
        HttpResult r = new HttpResult();
        switch (code) {
            case CODE_SUCCESS:
            case CODE_EXCEPTION:
            case CODE_ENCODE_ERROR:
            case CODE_RESPONSE_ERROR:
            case CODE_CLIENT_ERROR:
            case CODE_SERVER_ERROR: {
                r.code = code;
                break;
            }
            default: {
                r.code = CODE_CLIENT_ERROR;
                break;
            }
        }

        r.data = data;
        return r;
    }

    public static final HttpResult create(int code) {
        return create(code, (byte[])null);
    }

    public static final HttpResult create(int code, String errorMessage) {
        return create(code, errorMessage == null ? null : errorMessage.getBytes(StandardCharsets.UTF_8));
    }
}
