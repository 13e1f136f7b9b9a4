/*
 * Base page that holds the ResultListener a flow step reports its outcome to, and that it passes
 * on to the next step through the getter and setter.
 */
package com.sytavik.accountkit.account.flow;

import com.sytavik.accountkit.ui2.TitleBarController;
import com.sytavik.accountkit.ui2.ViewControllerManager;

/**
 * Base for flow pages. resultListener stays null until setResultListener is called.
 */
public class FlowPage extends TitleBarController
	implements PageMarker {
    protected ResultListener resultListener;

    public FlowPage(ViewControllerManager manager) {
	super(manager);
    }

    public void setResultListener(ResultListener listener) {
	resultListener = listener;
    }

    public ResultListener getResultListener() {
	return resultListener;
    }
}
