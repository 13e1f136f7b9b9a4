/*
 * Base page for the modify-email flow: it sets the modify-email title when the view attaches and
 * holds the ResultListener that subclasses report to.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.view.View;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui2.TitleBarController;
import com.sytavik.accountkit.ui2.ViewControllerManager;

public class ModifyEmailBasePage extends TitleBarController implements ModifyEmailMarker {

    /**
     * Must be set before a subclass finishes, since ModifyEmailDonePage and ModifyEmailTipPage
     * call it without a null check.
     */
    protected ResultListener resultListener;

    public ModifyEmailBasePage(ViewControllerManager vc) {
        super(vc);
    }


    /**
     * Final, so every subclass gets the same title wiring.
     */
    @Override
    protected final void onViewAttached(Activity act, View content) {
        super.onViewAttached(act, content);
        titleView.setText(act.getString(R.string.mena_accountkit_account_modify_email_title));
    }





    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public ResultListener getResultListener() {
        return resultListener;
    }
}
