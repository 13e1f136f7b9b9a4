/*
 * Wraps a mutable integer state with checks for 0 and 1; any other value makes both checks false.
 */
package com.sytavik.welretra.lib.event;

public class StateCode {
    public int state;

    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;

    public StateCode(int newState) {
        this.state = newState;
    }

    public boolean isStateZero() {
        return state == STATE_ZERO;
    }

    public boolean isStateOne() {
        return state == STATE_ONE;
    }
}
