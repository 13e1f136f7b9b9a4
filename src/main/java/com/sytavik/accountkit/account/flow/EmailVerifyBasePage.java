/*
 * Common base for the email verification pages: it keeps the ResultListener they report to and
 * sets the shared title once the view is attached. Because it implements VerifyStep, MinePage
 * recognises its subclasses when they report back.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.view.View;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui2.TitleBarController;
import com.sytavik.accountkit.ui2.ViewControllerManager;

public class EmailVerifyBasePage extends TitleBarController implements VerifyStep {
    protected ResultListener listener;

    public EmailVerifyBasePage(ViewControllerManager vcManager) {
        super(vcManager);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public ResultListener getListener() {
        return listener;
    }

    /**
     * Final, so subclasses cannot replace the title setup; the shown subclasses do their own work
     * in onContentBound and onShown.
     */
    @Override
    final protected void onViewAttached(Activity activity, View rootView) {
        super.onViewAttached(activity, rootView);
        titleView.setText(activity.getString(R.string.mena_accountkit_account_verify_email_title));
    }

}
