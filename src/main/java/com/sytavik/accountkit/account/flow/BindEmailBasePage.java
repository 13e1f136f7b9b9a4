/*
 * Base page for the bind-email steps: it holds the ResultListener and the UserInfo service that
 * each step hands on to the next, and sets the bind-email title once the view is attached.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.view.View;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui2.TitleBarController;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.account.UserInfo;

/**
 * Keeps its own resultListener because it extends TitleBarController, not FlowPage.
 */
public class BindEmailBasePage extends TitleBarController implements BindStep {
    protected ResultListener resultListener;
    public UserInfo service;

    public BindEmailBasePage(ViewControllerManager manager) {
	super(manager);
    }

    public void setResultListener(ResultListener listener) {
	resultListener = listener;
    }

    public ResultListener getResultListener() {
	return resultListener;
    }

    /**
     * Final, so no bind-email step can replace the title set here.
     */
    @Override
    protected final void onViewAttached(Activity context, View view) {
	super.onViewAttached(context, view);
	titleView
		.setText(context.getString(R.string.mena_accountkit_account_bind_email_title));
    }

}
