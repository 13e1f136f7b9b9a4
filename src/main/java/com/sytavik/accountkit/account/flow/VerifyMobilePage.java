/*
 * Base page for mobile verification: on attach it sets the verify-mobile title, makes close pop
 * and report a cancel error, and makes back pop to the previous page without a result. Outcomes go
 * through resultListener, which must be set before notifySuccess or notifyError runs.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.view.View;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui2.TitleBarController;
import com.sytavik.accountkit.ui2.ViewControllerManager;

public class VerifyMobilePage extends TitleBarController implements VerifyMobileMarker {

    protected ResultListener resultListener;

    public VerifyMobilePage(ViewControllerManager vc) {
        super(vc);

    }

    /**
     * Final, so subclasses cannot drop the title and button wiring done in bindViews.
     */
    @Override
    protected final void onViewAttached(Activity act, View content) {
        super.onViewAttached(act, content);
        bindViews(getContentView());
    }

    private void bindViews(View root) {
        titleView.setText(getActivity().getString(R.string.mena_accountkit_account_verify_mobile_title));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWithState(null);
                // The message is the localized login-cancel string, unlike the empty message other
                // pages send with -2000.
                notifyError(-2000,
                        getActivity().getString(R.string.mena_accountkit_login_cancel));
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


    public void setResultListener(ResultListener l) {
        resultListener = l;
    }

    protected void notifySuccess() {
        resultListener.onSuccess(this);
    }

    protected void notifyError(int err, String msg) {
        resultListener.onError(this, err, msg);
    }

    public ResultListener getResultListener() {
        return resultListener;
    }

}
