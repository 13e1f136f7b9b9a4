/*
 * Runs a password-reset screen for the number in phoneNumber. On first show it requests a code,
 * and a successful result starts a 60-second countdown that keeps the get-code button disabled.
 * The OK button sends the typed code and new password to resetPassword and calls notifySuccess
 * when the result code is 0. The code request and the reset request share one request field, so
 * starting either one cancels whichever is still pending. Countdown ticks run on a main-looper
 * Handler so they can update the button directly, and onDetach stops both the ticks and the
 * pending request.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.ui.ToastHelper;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.task.AsyncCall;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;

public class ForgetPasswordPage extends AccountStep2 implements Callback<Nothing>, View.OnClickListener {

    private Button getCodeButton;
    private EditText codeInput;
    private EditText passwordInput;
    private Button okButton;

    /**
     * Bound to the main looper so countdown ticks run on the UI thread, where they may change the
     * button's text and enabled state.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Countdown countdown = new Countdown();
    /**
     * Holds the latest code or reset call; sendCode, submit and onDetach cancel it before
     * replacing or dropping it.
     */
    private AsyncCall<Nothing> request;

    /**
     * Read by sendCode when the page is first shown, so it must be set before the page is added.
     */
    public String phoneNumber;

    public ForgetPasswordPage(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_forget_choose_mobile, null);
    }

    @Override
    protected void onContentBound(View content) {
        super.onContentBound(content);
        this.getCodeButton = content.findViewById(R.id.getMobileCode);
        this.getCodeButton.setOnClickListener(this);
        this.codeInput = content.findViewById(R.id.mobile_code);
        this.passwordInput = content.findViewById(R.id.password);
        this.okButton = content.findViewById(R.id.ok);
        this.okButton.setOnClickListener(this);
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle result) {
        super.onShown(newlyAdded, result);
        // Sends a code when newly added and locks the button until a result arrives.
        if (newlyAdded) {
            sendCode();
            disableGetCode();
        }
    }

    /**
     * Ticks once a second. With elapsed starting at 0, the first tick at one second shows 59 and
     * the sixtieth shows 0. The sixty-first re-enables the button, restores its label and resets
     * elapsed without posting again.
     */
    private class Countdown implements Runnable {
        private int elapsed = 0;
        private static final int TOTAL_SECONDS = 60;

        @Override
        public void run() {
            this.elapsed++;
            if (this.elapsed <= TOTAL_SECONDS) {
                getCodeButton.setText(getActivity().getString(R.string.mena_accountkit_account_current_seconds, String.valueOf(TOTAL_SECONDS - this.elapsed)));
                handler.postDelayed(countdown, 1000);
            } else {
                enableGetCode();
                getCodeButton.setText(getActivity().getString(R.string.mena_accountkit_get_mobile_code));
                this.elapsed = 0;
            }
        }
    }

    @Override
    public void onResult(int code, String message, Nothing result) {
        // The button is re-enabled on every result; on success startCountdown disables it again
        // straight away.
        enableGetCode();
        setLoading(false);
        if (code == 0) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_sms_send_tip);
            startCountdown();
        } else {
            // On failure any running countdown is stopped and reset, so the button is usable at
            // once with its normal label.
            handler.removeCallbacks(countdown);
            countdown.elapsed = 0;
            getCodeButton.setEnabled(true);
            getCodeButton.setText(getActivity().getString(R.string.mena_accountkit_get_mobile_code));
        }
    }

    private void startCountdown() {
        disableGetCode();
        // Removing pending ticks and zeroing elapsed first keeps a restart from running two tick
        // chains or resuming part-way through.
        this.handler.removeCallbacks(this.countdown);
        this.countdown.elapsed = 0;
        this.handler.postDelayed(this.countdown, 1000);
    }

    private void enableGetCode() {
        this.getCodeButton.setEnabled(true);
    }

    private void submit() {
        // Both fields are trimmed, so input of only spaces counts as empty and is rejected with a
        // hint toast before any request is made.
        String verifyCode = this.codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_verifycode);
            return;
        }

        String newPass = this.passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(newPass)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_new_pass);
            return;
        }

        // Also cancels a code request still in flight, since both calls share the request field.
        cancelRequest();
        setLoading(true);
        this.request = AccountKitClient.resetPassword(this.phoneNumber, verifyCode, newPass, new Callback<Nothing>() {
            @Override
            public void onResult(int code, String message, Nothing result) {
                setLoading(false);
                // A non-zero code shows the server message and leaves the page open for another
                // try.
                if (code != 0) {
                    ToastHelper.showToast(getActivity(), message);
                } else {
                    ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_tip_new_password_login);
                    notifySuccess();
                }
            }
        });
    }

    private void sendCode() {
        if (this.request != null) {
            this.request.cancel();
        }
        setLoading(true);
        // The result comes back to this page's onResult, which treats it as a code send.
        this.request = AccountKitClient.changePassword(phoneNumber, this);
    }

    private void cancelRequest() {
        if (this.request != null) {
            this.request.cancel();
            this.request = null;
        }
    }

    private void disableGetCode() {
        this.getCodeButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            submit();
        } else if (v.getId() == R.id.getMobileCode) {
            sendCode();
            disableGetCode();
        }
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        // Stops pending ticks once the page leaves, since they would otherwise keep updating a
        // detached button.
        this.handler.removeCallbacks(this.countdown);
        cancelRequest();
    }
}
