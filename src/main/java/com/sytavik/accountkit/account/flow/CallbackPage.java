/*
 * A title-bar page that keeps one ResultListener and reports its own success or error to it. It
 * passes itself as the source, so one listener can tell its child steps apart.
 */
package com.sytavik.accountkit.account.flow;

import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.ui2.TitleBarController;

public class CallbackPage extends TitleBarController implements LoginStep {
    protected ResultListener listener;

    public CallbackPage(ViewControllerManager vcManager) {
        super(vcManager);
    }

    @Override
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * setListener must run before this, because the listener field is read directly here.
     */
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
