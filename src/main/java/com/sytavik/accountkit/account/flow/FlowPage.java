package com.sytavik.accountkit.account.flow;

import com.sytavik.accountkit.ui2.TitleBarController;
import com.sytavik.accountkit.ui2.ViewControllerManager;

/**
 * Base for flow pages. flowState stays null until setFlowState is called.
 */
public class FlowPage extends TitleBarController
	implements PageMarker {
    protected ResultListener flowState;

    public FlowPage(ViewControllerManager manager) {
	super(manager);
    }

    public void setFlowState(ResultListener state) {
	flowState = state;
    }

    public ResultListener getFlowState() {
	return flowState;
    }
}
