package com.sytavik.accountkit.common;

/**
 * Receives the outcome of a call: code 0 is success, the message comes from the server or the kit.
 */
public interface Callback<T> {
    void onResult(int code, String message, T data);
}
