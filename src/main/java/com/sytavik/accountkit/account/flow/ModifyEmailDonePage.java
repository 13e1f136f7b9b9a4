/*
 * Final page of the modify-email flow: it confirms that the change email was sent and offers to
 * send it again. Resend calls sendModifyEmail with no arguments from this page. One request is
 * kept in pendingRequest, and each new send and onDetach cancel it. OK and close both pop the page
 * and report success through the inherited resultListener.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.os.Bundle;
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

public class ModifyEmailDonePage extends ModifyEmailBasePage {

    public String email;
    private TextView resendText;

    private AsyncCall<Nothing> pendingRequest;
    private Button okButton;

    public ModifyEmailDonePage(ViewControllerManager vc) {
        super(vc);
    }

    @Override
    protected View createContent(Activity act) {
        return act.getLayoutInflater().inflate(R.layout.mena_accountkit_modify_email_done, null);
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        cancelPendingRequest();
    }

    @Override
    protected void onContentBound(View content) {
        // The resend link sends the modify email again without leaving the page.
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
                completeFlow();
            }
        });
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle returnAttrs) {
        super.onShown(newlyAdded, returnAttrs);
        // The close handler is bound when the page is newly added.
        if (newlyAdded) {
            setupCloseButton();
        }
    }

    private void showModifyDoneTip() {
        ToastHelper.showToast(getActivity(),
                R.string.mena_accountkit_account_modify_email_done_tip);
    }

    private void resend() {
        requestModifyEmail();
    }

    private void setupCloseButton() {
        // Hides the back arrow and makes close complete the flow, the same as OK.
        backButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeFlow();
            }
        });
    }

    /**
     * Clears loading in the callback whatever the result. An error shows the server message and
     * success shows the done tip; the page stays open in both cases.
     */
    private void requestModifyEmail() {
        cancelPendingRequest();
        setLoading(true);

        pendingRequest = AccountKitClient.sendModifyEmail(
                new Callback<Nothing>() {
                    @Override
                    public void onResult(int err, String msg, Nothing nothing) {
                        setLoading(false);
                        if (err != 0) {
                            ToastHelper.showToast(getActivity(), msg);
                            return;
                        }
                        showModifyDoneTip();
                    }
                });
    }

    /**
     * Cancels and forgets the in-flight send; does nothing when none is pending.
     */
    private void cancelPendingRequest() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    /**
     * Pops before notifying, so the listener runs after popWithState(null) has run.
     */
    private void completeFlow() {
        popWithState(null);
        resultListener.onSuccess(this);
    }

}
