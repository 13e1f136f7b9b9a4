/*
 * Shows the stored account and signs in with it without user input. When the page is first added,
 * onShown fetches the current account. onResult checks the account, shows its name with a provider
 * logo and starts loginWithAccount. That call's callback either calls notifySuccess or, on error,
 * shows a toast and calls onAutoLoginFailed. Back and the change-account button also go through
 * onAutoLoginFailed, which cancels both pending calls before reporting the error, and onDetach
 * cancels them as well.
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
import com.sytavik.accountkit.account.cache.Account;
import com.sytavik.accountkit.task.AsyncCall;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;

public class AutoLoginPage extends CallbackPage implements View.OnClickListener, Callback<Account> {
    private TextView accountNameText;
    private Button changeAccountButton;
    /**
     * Both calls are held so cancelRequests can stop the account fetch and the login call; each is
     * nulled once cancelled.
     */
    private AsyncCall<Account> pendingAccountRequest;
    private AsyncCall<Nothing> pendingLoginRequest;

    public AutoLoginPage(ViewControllerManager vc) {
        super(vc);
    }


    @Override
    protected View createContent(Activity act) {
        return act.getLayoutInflater().inflate(R.layout.mena_accounkit_autologin, null);
    }

    private void showGoogleAccount(Account account) {
        accountNameText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.mena_accountkit_google_logo, 0, 0, 0);
        showAccountName(account);
    }

    private void showFacebookAccount(Account account) {
        accountNameText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.mena_accountkit_facebook_logo, 0, 0, 0);
        showAccountName(account);
    }

    private void showMenaAccount(Account account) {
        accountNameText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.mena_accountkit_mena_logo, 0, 0, 0);
        showAccountName(account);
    }

    /**
     * Picks the logo from the account type: 1 shows the mena logo, 2 Google, 4 Facebook. Any other
     * type matches no case, so neither the icon nor the name text is set.
     */
    private void showAccountByType(Account account) {
        switch (account.getType()) {
            case 1:
                showMenaAccount(account);
                break;
            case 2:
                showGoogleAccount(account);
                break;
            case 4:
                showFacebookAccount(account);
                break;
        }
    }

    @Override
    public boolean canGoBack() {
        // Leaving with back counts as a failed auto-login, with the same -2000 code and empty
        // message that the change-account button sends.
        onAutoLoginFailed(-2000, "");
        return true;
    }


    @Override
    protected void onDetach() {
        super.onDetach();
        cancelRequests();
    }

    private void autoLogin(Account account) {
        pendingLoginRequest = AccountKitClient.loginWithAccount(account, new Callback<Nothing>() {
            @Override
            public void onResult(int err, String msg, Nothing nothing) {
                if (err != 0) {
                    ToastHelper.showToast(getActivity(),
                            R.string.mena_accountkit_account_autologin_fail);
                    onAutoLoginFailed(err, msg);
                    return;
                }
                notifySuccess();
            }
        });
    }

    /**
     * Cancels before notifying so that neither pending call is left running once the page has
     * reported failure.
     */
    private void onAutoLoginFailed(int err, String msg) {
        cancelRequests();
        notifyError(err, msg);
    }

    private void cancelRequests() {
        if (pendingAccountRequest != null) {
            pendingAccountRequest.cancel();
            pendingAccountRequest = null;
        }
        if (pendingLoginRequest != null) {
            pendingLoginRequest.cancel();
            pendingLoginRequest = null;
        }
    }

    @Override
    protected void onContentBound(View content) {
        super.onContentBound(content);
        accountNameText = content.findViewById(R.id.account_name);
        changeAccountButton = content.findViewById(R.id.change_account);
        changeAccountButton.setOnClickListener(this);
    }

    @Override
    protected void onViewAttached(Activity act, View content) {
        super.onViewAttached(act, content);
        titleBar.setVisibility(View.GONE);
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle returnAttrs) {
        super.onShown(newlyAdded, returnAttrs);
        if (newlyAdded) {
            // A newly added page starts a new fetch, cancelling any earlier one.
            cancelRequests();
            pendingAccountRequest = AccountKitClient.fetchCurrentAccount(this);
        }
    }

    @Override
    public void onClick(View v) {
        AccountKitClient.isLoggedIn();
        onAutoLoginFailed(-2000, "");
    }

    private void showAccountName(Account account) {
        String name = account.getDisplayName();
        // Falls back to the account name when the display name is null or empty; for example,
        // display name "" and name "abc" shows "abc".
        if (TextUtils.isEmpty(name)) name = account.getName();
        accountNameText.setText(name);
    }

    @Override
    public void onResult(int err, String msg, Account account) {
        // Success is judged from the account alone: err and msg are not read. A null account, or
        // one with no sign, counts as a failure, shown as a toast and reported with the -2000
        // code.
        if (account == null || TextUtils.isEmpty(account.getSign())) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_autologin_fail);
            onAutoLoginFailed(-2000, "");
            return;
        }
        // The name is shown before the login starts, so it is visible while loginWithAccount is in
        // flight.
        showAccountByType(account);
        autoLogin(account);
    }
}
