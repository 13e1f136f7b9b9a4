/*
 * Runs a subclass's handle step on each result, then forwards the same code and message to the
 * next callback, with Nothing.VALUE in place of the typed data.
 */
package com.sytavik.accountkit.task;

import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;

public abstract class ChainedCallback<T> implements Callback<T> {
    protected Callback<Nothing> next;

    public ChainedCallback(Callback<Nothing> next) {
        this.next = next;
    }

    @Override
    public void onResult(int code, String message, T data) {
        // handle runs first, so next is notified only after this step's work on the data is done.
        handle(code, message, data);
        next.onResult(code, message, Nothing.VALUE);
    }

    protected abstract void handle(int code, String message, T data);
}
