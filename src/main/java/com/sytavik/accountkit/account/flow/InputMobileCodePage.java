/*
 * Requests a code through AccountKitClient.changePassword for mobileNumber and lets the user type
 * and submit it, with a 60-second lockout on the getMobileCode button. A request starts when the
 * page is first shown and on each tap of getMobileCode. Its result re-enables the button, and on
 * success CountdownTask takes over: it disables the button again, counts the label down each
 * second, then re-enables it. Only one AsyncCall is tracked in pendingRequest, so a new request or
 * a verification cancels the earlier call. A successful verification stops the countdown, pops the
 * page and reports success to the listener.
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
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.task.AsyncCall;
import com.sytavik.accountkit.ui.ToastHelper;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;

public class InputMobileCodePage extends VerifyMobilePage implements Callback<Nothing>, View.OnClickListener {
    /**
     * Must be set before the page is first shown, because onShown starts a request with it.
     */
    public String mobileNumber;
    private EditText codeInput;
    private Button okButton;
    /**
     * Bound to the main looper, so CountdownTask can update the button from its posted runs.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One instance is reused, so removeCallbacks with it drops any tick already queued.
     */
    private CountdownTask countdownTask = new CountdownTask();
    private Button getCodeButton;
    /**
     * The single in-flight call, either a code request or a verification; a new call replaces it
     * and is not queued behind it.
     */
    private AsyncCall<Nothing> pendingRequest;

    public InputMobileCodePage(ViewControllerManager vcManager) {
        super(vcManager);
    }

    /**
     * Queued ticks are removed before elapsed is reset, so two countdowns never run at once; the
     * first tick lands one second later and shows 59.
     */
    private void startCountdown() {
        disableGetCodeButton();
        handler.removeCallbacks(countdownTask);
        countdownTask.elapsed = 0;
        handler.postDelayed(countdownTask, 1000);
    }

    private void enableGetCodeButton() {
        getCodeButton.setEnabled(true);
    }

    private void submitCode() {
        // The input is trimmed, so text made only of spaces counts as empty and shows the hint
        // toast instead of sending a request.
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastHelper.showToast(
                    getActivity(),
                    R.string.mena_accountkit_account_login_hint_verifycode
            );
        } else {
            verifyCode(code);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ok) {
            submitCode();
        } else if (view.getId() == R.id.getMobileCode) {
            // requestMobileCode turns loading on; the button then stays disabled until onResult
            // runs.
            requestMobileCode();
            disableGetCodeButton();
        }
    }

    private void requestMobileCode() {
        // The earlier call is cancelled before the next one starts, so pendingRequest never loses
        // track of a running call.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        setLoading(true);
        // This page is the callback, so the outcome arrives in onResult below.
        pendingRequest = AccountKitClient.changePassword(mobileNumber, this);
    }

    private void cancelPendingRequest() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    private void disableGetCodeButton() {
        getCodeButton.setEnabled(false);
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_input_mobile_code, null);
    }

    @Override
    protected void onContentBound(View contentView) {
        super.onContentBound(contentView);
        // Views are looked up here, so every method that touches the buttons or the input needs
        // the content bound first.
        getCodeButton = contentView.findViewById(R.id.getMobileCode);
        getCodeButton.setOnClickListener(this);
        codeInput = contentView.findViewById(com.sytavik.accountkit.R.id.mobilecode);
        okButton = contentView.findViewById(com.sytavik.accountkit.R.id.ok);
        okButton.setOnClickListener(this);
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle state) {
        super.onShown(newlyAdded, state);
        // A code is requested when the page is newly added, not when it is returned to.
        if (newlyAdded) {
            requestMobileCode();
            disableGetCodeButton();
        }
    }

    @Override
    public void onResult(int code, String message, Nothing result) {
        // The button is enabled on either outcome. On success, startCountdown disables it again
        // straight away, so it is only usable right after a failure.
        setLoading(false);
        enableGetCodeButton();
        // 0 means success. Any other code toasts the returned message and restores the label,
        // which a countdown may have changed.
        if (code == 0) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_sms_send_tip);
            startCountdown();
        } else {
            getCodeButton.setText(getActivity().getString(R.string.mena_accountkit_get_mobile_code));
            ToastHelper.showToast(getActivity(), message);
        }
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        // Removes any posted tick and cancels the pending call when the page is detached.
        handler.removeCallbacks(countdownTask);
        cancelPendingRequest();
    }

    private void verifyCode(String code) {
        // A verification replaces any code request that is still running.
        cancelPendingRequest();
        setLoading(true);
        pendingRequest = AccountKitClient.verifyEmail(code,
                new Callback<Nothing>() {
                    @Override
                    public void onResult(final int code, final String message, Nothing result) {
                        setLoading(false);
                        if (code == 0) {
                            handler.removeCallbacks(countdownTask);
                            // The page is popped before the listener is told of success.
                            popWithState(null);
                            notifySuccess();
                        } else {
                            ToastHelper.showToast(getActivity(), message);
                        }
                    }
                }
        );
    }

    /**
     * Runs once per second on handler, and elapsed counts the ticks since startCountdown. Ticks 1
     * to 60 show 59 down to 0 and post the next tick. Tick 61 re-enables the button, restores its
     * label and resets elapsed without posting again.
     */
    private class CountdownTask implements Runnable {
        private static final int TOTAL_SECONDS = 60;

        private int elapsed = 0;

        @Override
        public void run() {
            elapsed++;
            if (elapsed <= TOTAL_SECONDS) {
                getCodeButton.setText(getActivity().getString(R.string.mena_accountkit_account_current_seconds,
                        String.valueOf(TOTAL_SECONDS - elapsed)));
                handler.postDelayed(this, 1000);
            } else {
                enableGetCodeButton();
                getCodeButton.setText(getActivity().getString(R.string.mena_accountkit_get_mobile_code));
                elapsed = 0;
            }
        }
    }
}
