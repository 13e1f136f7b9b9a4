/*
 * The first page of email verification: it shows which address will be verified and, on ok, sends
 * through AccountKitClient.startRegistration. On code 0 it replaces itself with
 * VerifyEmailDonePage and passes on the same email and listener, so the final success reaches the
 * page that opened this one. Back and close end the flow with -2000, and detaching cancels any
 * send still running.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.task.AsyncCall;
import com.sytavik.accountkit.ui.ToastHelper;
import com.sytavik.accountkit.util.TextDirUtils;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;

public class VerifyEmailTipPage extends EmailVerifyBasePage {
    /**
     * Read in onContentBound, so it must be set before the content is bound.
     */
    public String email;
    private TextView emailView;
    private Button okButton;
    private AsyncCall<Nothing> sendVerifyCall;

    public VerifyEmailTipPage(ViewControllerManager vcManager) {
        super(vcManager);
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(com.sytavik.accountkit.R.layout.mena_accountkit_verify_email_tip, null);
    }

    /**
     * Bound when the page is newly added. Back and close do the same thing: pop, then report
     * -2000 with an empty message.
     */
    private void bindCancelActions() {
        // -2000: the user cancelled
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popWithState(null);
                listener.onError(VerifyEmailTipPage.this, -2000, "");
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popWithState(null);
                listener.onError(VerifyEmailTipPage.this, -2000, "");
            }
        });
    }

    /**
     * The listener is handed on, so this page never reports success itself; only the done page
     * does.
     */
    private void openDonePage(String email) {
        VerifyEmailDonePage donePage = new VerifyEmailDonePage(getManager());
        donePage.email = email;
        donePage.setListener(getListener());
        replaceCurrent(donePage, null);
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        cancelSendCall();
    }

    private void cancelSendCall() {
        if (sendVerifyCall != null) {
            sendVerifyCall.cancel();
            sendVerifyCall = null;
        }
    }

    @Override
    protected void onContentBound(View contentView) {
        super.onContentBound(contentView);
        okButton = contentView.findViewById(com.sytavik.accountkit.R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sendVerificationEmail();
            }
        });
        emailView = contentView.findViewById(com.sytavik.accountkit.R.id.email);
        emailView.setText(getActivity().getString(com.sytavik.accountkit.R.string.mena_accountkit_account_verify_which_email, TextDirUtils.wrapRtl(email)));
    }

    private void sendVerificationEmail() {
        // Repeated taps cancel the earlier send before starting a new one.
        cancelSendCall();
        setLoading(true);
        sendVerifyCall = AccountKitClient.startRegistration(new Callback<Nothing>() {
            public void onResult(int code, String message, Nothing result) {
                setLoading(false);
                // On failure the page stays open and toasts the message; on 0 the current email is
                // passed to the done page.
                if (code != 0) {
                    ToastHelper.showToast(getActivity(), message);
                    return;
                }
                openDonePage(email);
            }
        });
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle state) {
        super.onShown(newlyAdded, state);
        // Bound only when the page is newly added, so returning to it does not rebind the buttons.
        if (newlyAdded) {
            bindCancelActions();
        }
    }
}
