/*
 * First page of the modify-email flow: it names the current email and sends the modify email when
 * OK is pressed. A successful send replaces this page with ModifyEmailDonePage. The done page gets
 * the email and the same ResultListener, so the later outcome reaches the original caller. Back
 * and close instead pop the page and report an error with code -2000. One send is tracked at a
 * time and cancelled on detach.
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
import com.sytavik.accountkit.util.TextDirUtils;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;

public class ModifyEmailTipPage extends ModifyEmailBasePage {

    /**
     * Must be set before the content is bound, because onContentBound reads it to fill the prompt
     * text.
     */
    public String email;
    private TextView emailText;
    private AsyncCall<Nothing> pendingRequest;
    private Button okButton;

    public ModifyEmailTipPage(ViewControllerManager vc) {
        super(vc);
    }

    @Override
    protected View createContent(Activity act) {
        return act.getLayoutInflater().inflate(R.layout.mena_accountkit_modify_email_tip, null);
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        cancelPendingRequest();
    }

    @Override
    protected void onContentBound(View content) {
        super.onContentBound(content);
        okButton = content.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendEmail();
            }
        });

        emailText = content.findViewById(R.id.email);
        String emailAddress = TextDirUtils.wrapRtl(email);
        emailText.setText(getActivity().getString(R.string.mena_accountkit_account_modify_which_email, emailAddress));
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle returnAttrs) {
        super.onShown(newlyAdded, returnAttrs);
        if (newlyAdded) {
            setupCloseButtons();
        }
    }

    /**
     * The done page gets this page's listener, so its OK or close reaches the listener that
     * started the flow. replaceCurrent puts the done page in place of this one.
     */
    private void showDoneScreen(String email) {
        ModifyEmailDonePage donePage = new ModifyEmailDonePage(getManager());
        donePage.email = email;
        donePage.setResultListener(getResultListener());
        replaceCurrent(donePage, null);
    }

    private void cancelPendingRequest() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    /**
     * Any earlier send is cancelled first. On error the server message is shown and the page
     * stays; on success the flow moves to the done page.
     */
    private void resendEmail() {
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
                        showDoneScreen(email);
                    }
                });
    }

    /**
     * Both buttons end the flow the same way: pop, then onError with -2000 and an empty message.
     * They are bound only on the first show.
     */
    private void setupCloseButtons() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWithState(null);

                resultListener.onError(ModifyEmailTipPage.this,
                        -2000, "");
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWithState(null);
                resultListener.onError(ModifyEmailTipPage.this,
                        -2000, "");
            }
        });
    }


}
