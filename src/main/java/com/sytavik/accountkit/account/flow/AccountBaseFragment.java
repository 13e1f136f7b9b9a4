/*
 * A title-bar page base that reports its outcome to a ResultListener. notifySuccess and
 * notifyError first pop the page with no state, then call the listener with this page. The close
 * button reports a cancel error, and the back button pops without reporting anything.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui2.TitleBarController;
import com.sytavik.accountkit.ui2.ViewControllerManager;

public class AccountBaseFragment extends TitleBarController implements AccountPage {

    /**
     * Must be set through setCallback before notifySuccess, notifyError or the close button runs,
     * since each calls it without a null check.
     */
    protected ResultListener callback;

    public AccountBaseFragment(ViewControllerManager controllerManager) {
        super(controllerManager);
    }

    public void setCallback(ResultListener callback) {
        this.callback = callback;
    }

    protected void notifySuccess() {
        popWithState((Bundle) null);
        callback.onSuccess(this);
    }

    protected void notifyError(int code, String desc) {
        popWithState((Bundle)null);
        callback.onError(this, code, desc);
    }

    public ResultListener getCallback() {
        return callback;
    }

    @Override
    protected void onViewAttached(Activity context, View contentView) {
        super.onViewAttached(context, contentView);

        titleView.setText(R.string.mena_accountkit_phonereg);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing counts as an error result, so listeners see it through onError with
                // -2000 and the localized cancel text.
                notifyError(-2000, getActivity().getString(R.string.mena_accountkit_login_cancel));
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popAndShow((Bundle)null);
            }
        });
    }
}
