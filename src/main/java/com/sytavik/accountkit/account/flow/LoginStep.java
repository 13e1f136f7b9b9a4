package com.sytavik.accountkit.account.flow;

/**
 * A page of the login flow; the host hears of its outcome through the listener.
 */
public interface LoginStep {

    void setListener(ResultListener listener);
}
