/*
 * Same role as CallbackPage, but built on a plain ViewController with no title bar: it holds one
 * ResultListener and forwards success and errors with itself as the source.
 */
package com.sytavik.accountkit.account.flow;

import com.sytavik.accountkit.ui2.ViewController;
import com.sytavik.accountkit.ui2.ViewControllerManager;

public class CallbackScreen extends ViewController implements LoginStep {
    /**
     * Private here, unlike in CallbackPage, so subclasses reach it only through getListener and
     * the notify methods.
     */
    private ResultListener listener;

    public CallbackScreen(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    protected void notifySuccess() {
        listener.onSuccess(this);
    }

    public ResultListener getListener() {
        return listener;
    }

    protected void notifyError(int code, String message) {
        listener.onError(this, code, message);
    }

}
