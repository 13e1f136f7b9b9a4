/*
 * A confirmation page reached from VerifyEmailTipPage after a verification email has been sent.
 * Every way out reports success: the ok button, the close button and system back through canGoBack
 * each pop the page before telling the listener. The resend link sends again through
 * AccountKitClient.startRegistration and keeps one call in sendVerifyCall. On success it shows a
 * tip toast; on failure it toasts the returned message.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.task.AsyncCall;
import com.sytavik.accountkit.ui.ToastHelper;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;

public class VerifyEmailDonePage extends EmailVerifyBasePage {
    /**
     * Set by VerifyEmailTipPage before this page is shown.
     */
    public String email;
    private TextView resendText;
    private Button okButton;
    private AsyncCall<Nothing> sendVerifyCall;

    public VerifyEmailDonePage(ViewControllerManager vcManager) {
        super(vcManager);
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_verify_email_done, null);
    }

    private void resend() {
        sendVerificationEmail();
    }

    /**
     * Runs when the page is newly added. It hides back so close is the only title-bar exit,
     * and close counts as success, not cancel.
     */
    private void bindCloseAction() {
        backButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishWithSuccess();
            }
        });
    }

    private void showDoneTip() {
        ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_verify_email_done_tip);
    }

    @Override
    public boolean canGoBack() {
        // A back press also ends the flow as a success, not as a cancel.
        finishWithSuccess();
        return true;
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        // Cancels a resend that is still in flight when the page leaves.
        cancelSendCall();
    }

    private void sendVerificationEmail() {
        // A second tap cancels the earlier resend, so at most one call is tracked.
        cancelSendCall();
        setLoading(true);
        sendVerifyCall = AccountKitClient.startRegistration(new Callback<Nothing>() {
            public void onResult(int code, String message, Nothing result) {
                setLoading(false);
                // On a non-zero code the message is toasted and the page stays open for another
                // try.
                if (code != 0) {
                    ToastHelper.showToast(getActivity(), message);
                    return;
                }
                showDoneTip();
            }
        });
    }

    @Override
    protected void onContentBound(View contentView) {
        resendText = contentView.findViewById(R.id.resend);
        resendText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resend();
            }
        });
        okButton = contentView.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finishWithSuccess();
            }
        });
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle state) {
        super.onShown(newlyAdded, state);
        if (newlyAdded) {
            bindCloseAction();
        }
    }

    private void cancelSendCall() {
        if (sendVerifyCall != null) {
            sendVerifyCall.cancel();
            sendVerifyCall = null;
        }
    }

    /**
     * Pops the page before calling onSuccess; the listener must already be set, as
     * VerifyEmailTipPage does when it opens this page.
     */
    private void finishWithSuccess() {
        popWithState(null);
        listener.onSuccess(this);
    }
}
