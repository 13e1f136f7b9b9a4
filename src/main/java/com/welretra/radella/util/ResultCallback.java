/*
 * A callback that receives one result of type T through onResult.
 */
package com.welretra.radella.util;

public interface ResultCallback<T> {
    void onResult(T result);
}
