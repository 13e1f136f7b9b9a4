/*
 * Runs a Callable that yields a Result, either on the thread calling start or on a supplied
 * Executor, and hands its code, message and data to a Callback. The setters chain and must all be
 * called before start. The cancel flag is volatile and is checked both before the callable runs
 * and before delivery. An exception from the callable becomes an error delivery with code
 * Integer.MIN_VALUE and the exception's message.
 */
package com.sytavik.accountkit.task;

import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Result;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class AsyncCall<T> {
    private Callable<Result<T>> callable;
    private Callback<T> callback;
    private Executor executor;
    private volatile boolean cancelled = false;

    private void runTask() {
        Result<T> result = null;
        try {
            // A cancel that arrives before the task begins skips the callable entirely.
            if (this.cancelled) {
                return;
            }
            result = this.callable.call();
        } catch (Exception e) {
            e.printStackTrace();
            deliverError(e.getMessage());
            return;
        }

        // A null Result from the callable produces no callback at all, so the caller is never
        // told.
        if (result != null){
            deliver(result.code, result.data, result.message);
        }
    }

    public void start() {
        // With no executor, the callable and the callback both run synchronously inside start.
        if (this.executor == null) {
            runTask();
        } else {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    runTask();
                }
            });
        }
    }

    public AsyncCall setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    public AsyncCall setCallable(Callable<Result<T>> callable) {
        this.callable = callable;
        return this;
    }

    public AsyncCall setCallback(Callback<T> callback) {
        this.callback = callback;
        return this;
    }

    public void cancel() {
        this.cancelled = true;
    }

    private void deliverError(String message) {
        deliver(Integer.MIN_VALUE, null, message);
    }

    private void deliver(int code, T data, String message) {
        // Checked again here so that a cancel landing while the callable runs still suppresses the
        // callback.
        if (this.cancelled) {
            return;
        }

        if (this.callback != null) {
            this.callback.onResult(code, message, data);
        }
    }
}
