/*
 * Confirms a finished email binding and lets the user resend the bind request. The caller fills
 * email, accountKey and, when there is one, verifyCode before the page is shown. Resend reads
 * these fields to choose between a credentials login and an email registration. Only one request
 * is kept in pendingRequest: each new one cancels the last, and onDetach cancels whatever is still
 * running.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.ui.ToastHelper;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.task.AsyncCall;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;

/**
 * Final page of the bind-email flow. Back, close and OK all finish it with success through
 * resultListener.
 */
public class BindEmailDonePage extends BindEmailBasePage {

    /**
     * Public inputs set by the page that opens this one; an empty or null verifyCode selects the
     * loginWithCredentials path in requestBindEmail.
     */
    public String verifyCode;
    public String email;
    public String accountKey;

    private TextView resendText;
    private AsyncCall<Nothing> pendingRequest;

    private Button okButton;

    public BindEmailDonePage(ViewControllerManager vc) {
        super(vc);
    }

    @Override
    protected View createContent(Activity act) {
        return act.getLayoutInflater().inflate(R.layout.mena_accountkit_bind_email_done, null);
    }

    @Override
    public boolean canGoBack() {
        finishFlow();
        return true;
    }


    @Override
    protected void onDetach() {
        super.onDetach();
        cancelPendingRequest();
    }

    /**
     * The resend link repeats the original bind request with the same stored fields.
     */
    @Override
    protected void onContentBound(View content) {
        resendText = content.findViewById(R.id.resend);
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resend();
            }
        });

        okButton = content.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFlow();
            }
        });
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle returnAttrs) {
        super.onShown(newlyAdded, returnAttrs);
        if (newlyAdded) {
            setupCloseButton();
        }
    }

    /**
     * Hides the back arrow and binds close; called only when the page is newly added.
     */
    private void setupCloseButton() {
        backButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFlow();
            }
        });
    }

    /**
     * Pops first and then reports success, so the listener is called after popWithState has run.
     */
    private void finishFlow() {
        popWithState(null);
        resultListener.onSuccess(this);
    }

    private void resend() {
        requestBindEmail();
    }

    /**
     * With no verifyCode it calls loginWithCredentials(email, accountKey); otherwise it calls
     * registerWithEmail(email, verifyCode, accountKey). Both callbacks clear loading first, then
     * show the server message on a non-zero err or the bind-done toast on success. The page stays
     * open either way.
     */
    private void requestBindEmail() {
        cancelPendingRequest();
        setLoading(true);
        if (TextUtils.isEmpty(verifyCode)) {
            pendingRequest = AccountKitClient.loginWithCredentials(email, accountKey,
                    new Callback<Nothing>() {
                        @Override
                        public void onResult(int err, String msg, Nothing nothing) {
                            setLoading(false);
                            if (err != 0) {
                                ToastHelper.showToast(getActivity(), msg);
                                return;
                            }
                            showBindEmailDoneTip();
                        }
                    });
        } else {
            pendingRequest = AccountKitClient.registerWithEmail(email, verifyCode, accountKey,
                    new Callback<Nothing>() {
                        @Override
                        public void onResult(int err, String msg, Nothing nothing) {
                            setLoading(false);
                            if (err != 0) {
                                ToastHelper.showToast(getActivity(), msg);
                                return;
                            }
                            showBindEmailDoneTip();
                        }
                    });
        }
    }

    private void showBindEmailDoneTip() {
        ToastHelper.showToast(getActivity(),
                R.string.mena_accountkit_account_bind_email_done);
    }

    /**
     * Cancels and forgets the in-flight request; does nothing when none is pending.
     */
    private void cancelPendingRequest() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

}
