/*
 * Links the account for sessionToken as soon as the view is attached, with back hidden and close
 * cancelling the flow. If the call returns code 0 and AccountKitClient.getAccount() then gives an
 * account, the page is replaced by a SupplementInputStep. That page reuses this listener, receives
 * the account and has recheckRequired set to false. Any other result shows the message and cancels
 * the flow.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.ui.ToastHelper;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.account.UserInfo;
import com.sytavik.accountkit.task.AsyncCall;
import com.sytavik.accountkit.common.Nothing;

public class SupplementSyncPage extends SupplementBasePage {

    private AsyncCall<Nothing> request;
    public String sessionToken;

    public SupplementSyncPage(ViewControllerManager manager) {
        super(manager);
    }

    private void cancelRequest() {
        if (this.request != null) {
            this.request.cancel();
            this.request = null;
        }
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle result) {
        super.onShown(newlyAdded, result);
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_supplement_sync, null);
    }

    /**
     * Back is handled as cancellation: cancelFlow reports -2000 to the listener, and then true is
     * returned.
     */
    @Override
    public boolean canGoBack() {
        cancelFlow();
        return true;
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        cancelRequest();
    }

    @Override
    protected void onContentBound(View content) {
        super.onContentBound(content);
    }

    @Override
    protected void onViewAttached(Activity activity, View view) {
        super.onViewAttached(activity, view);
        this.backButton.setVisibility(View.GONE);

        this.closeButton.setVisibility(View.VISIBLE);
        this.closeButton.setOnClickListener(v -> cancelFlow());

        setLoading(true);
        // The link call starts on every attach, and its request is kept so onDetach can cancel it.
        this.request = AccountKitClient.linkAccount(this.sessionToken, (code, message, result) -> {
            setLoading(false);
            UserInfo accountInfo = AccountKitClient.getAccount();
            // Code 0 alone is not enough; a null account also counts as failure.
            if (code == 0 && accountInfo != null) {
                proceedWith(accountInfo);
            } else {
                ToastHelper.showToast(getActivity(), message);
                cancelFlow();
            }
        });
    }

    private void proceedWith(UserInfo accountInfo) {
        SupplementInputStep page = new SupplementInputStep(getManager());
        page.recheckRequired = false;
        // Forwarding the listener lets the host hear the outcome from the next page.
        page.setListener(getListener());
        page.accountInfo = accountInfo;
        replaceTop(page, null);
    }
}
