/*
 * Base step for the account flows that holds a result listener and wires the title bar. It sets
 * the title text and makes the close button end the step with error code -2000 and the cancel
 * message. It also shows a back button that calls popAndShow(null). Subclasses finish through
 * notifySuccess or notifyError, and each of these calls popWithState(null) before telling the
 * listener.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.view.View;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui2.TitleBarController;
import com.sytavik.accountkit.ui2.ViewControllerManager;

public class AccountStep2 extends TitleBarController implements AccountStep {
    protected ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
    
    /**
     * The listener is used without a null check, so setListener must be called before either
     * notify method runs.
     */
    protected void notifySuccess() {
        popWithState(null);
        listener.onSuccess(this);
    }

    public ResultListener getListener() {
        return listener;
    }

    public AccountStep2(ViewControllerManager manager) {
        super(manager);
    }

    protected void notifyError(int code, String reason) {
        popWithState(null);
        listener.onError(this, code, reason);
    }

    private void bindViews(View contentView) {
        titleView.setText(getActivity().getString(R.string.mena_accountkit_account_forget_title));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyError(-2000, getActivity().getString(R.string.mena_accountkit_login_cancel));
            }
        });
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popAndShow(null);
            }
        });
    }

    @Override
    protected void onViewAttached(Activity activity, View contentView) {
        super.onViewAttached(activity, contentView);
        bindViews(getContentView());
    }
}
