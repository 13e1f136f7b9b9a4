/*
 * Base for supplement pages. It sets the supplement title, makes close call cancelFlow, and gives
 * subclasses cancelFlow and completeFlow, each of which pops the page before telling the listener.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.view.View;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui2.TitleBarController;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.account.UserInfo;

public class SupplementBasePage extends TitleBarController implements SupplementStep {

    protected ResultListener listener;
    public UserInfo accountInfo;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public SupplementBasePage(ViewControllerManager manager) {
        super(manager);
    }

    /**
     * Reports error -2000 with an empty message; the listener is used without a check, so
     * setListener must come first.
     */
    protected void cancelFlow() {
        popWithState(null);
        this.listener.onError(this, -2000, "");
    }

    @Override
    protected void onViewAttached(Activity activity, View view) {
        super.onViewAttached(activity, view);
        this.titleView.setText(activity.getString(R.string.mena_accountkit_account_supplement_title));
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFlow();
            }
        });
    }

    public ResultListener getListener() {
        return listener;
    }

    /**
     * Pops before calling onSuccess, in the same order as cancelFlow.
     */
    protected void completeFlow() {
        popWithState(null);
        this.listener.onSuccess(this);
    }
}
