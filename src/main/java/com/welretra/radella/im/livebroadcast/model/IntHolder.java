/*
 * Wraps a mutable int so several holders of the reference share one value.
 */
package com.welretra.radella.im.livebroadcast.model;

public class IntHolder {

    public static final int DEFAULT_VALUE = 1;

    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
