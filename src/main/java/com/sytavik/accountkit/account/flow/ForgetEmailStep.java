/*
 * Shows a page for the address held in the public email field. It calls AccountKitClient.checkUid
 * with that address as soon as the step is newly shown, and again each time the resend button is
 * tapped. A tip line shows the loading text and then either the success text or the server's
 * error, which is also toasted. Only one request is kept in pendingRequest: a new call cancels the
 * old one, and detaching cancels it too. The OK button leaves the step through notifyError with
 * -2000 and the cancel string, the same as the title-bar close button.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.ui.ToastHelper;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.task.AsyncCall;

public class ForgetEmailStep extends AccountStep2 {
    /**
     * Must be set before the step is first shown, because onShown passes it straight to the
     * request.
     */
    public String email;

    private TextView confirmButton;
    private TextView resendButton;
    private TextView tipView;
    private AsyncCall<Nothing> pendingRequest;

    private void sendEmail() {
        // The older request is cancelled before the newer one is stored, so only one is ever
        // tracked.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(getActivity().getString(R.string.mena_accountkit_account_send_email_loading));
        setLoading(true);
        pendingRequest = AccountKitClient.checkUid(email, new Callback<Nothing>() {
            @Override
            public void onResult(int status, String error, Nothing nothing) {
                setLoading(false);
                if (status == 0) {
                    tipView.setText(getActivity().getString(R.string.mena_accountkit_account_forget_email_success));
                    tipView.setVisibility(View.VISIBLE);
                } else {
                    // On failure the tip stays visible and shows the same error text as the toast.
                    tipView.setText(error);
                    ToastHelper.showToast(getActivity(), error);
                }
            }
        });
    }

    public ForgetEmailStep(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_forget_choose_email, null);
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    @Override
    protected void onContentBound(View contentView) {
        super.onContentBound(contentView);
        confirmButton = contentView.findViewById(R.id.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyError(-2000, getActivity().getString(R.string.mena_accountkit_login_cancel));
            }
        });
        resendButton = contentView.findViewById(R.id.resend);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
        tipView = contentView.findViewById(R.id.tip);
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle data) {
        super.onShown(newlyAdded, data);
        // Only a newly added step sends the email; returning to it sends none.
        if (newlyAdded) {
            sendEmail();
        }
    }
}
