/*
 * Final step of the supplement flow. It requests an SMS code for the given country and number,
 * then binds the device with the number, requestToken and the code the user enters. A newly shown
 * step sends the code once. The send button is disabled while a send runs, and after a successful
 * send a one-second Handler countdown keeps it disabled until it runs out. The not-available link
 * binds with an empty code instead. Send and verify requests are tracked separately, and detaching
 * stops the countdown and cancels both.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.ui.ToastHelper;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.account.CountryList;
import com.sytavik.accountkit.task.AsyncCall;
import com.sytavik.accountkit.util.TextDirUtils;

public class SupplementVerifyStep extends SupplementBasePage implements View.OnClickListener, Callback<Nothing> {
    /**
     * country, phoneNumber and requestToken must be set before the step is shown, since onShown
     * sends the code at once and onContentBound formats the number.
     */
    public CountryList.Country2 country;
    public String phoneNumber;

    public String requestToken;
    private int resendCount = 0;
    private final int maxResends = 2;

    private Button confirmButton;
    private Button sendCodeButton;
    private EditText codeInput;
    private TextView notAvailableView;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single runnable instance is reused, so removeCallbacks(countdown) always finds and stops
     * the running chain.
     */
    private CountdownRunnable countdown = new CountdownRunnable();
    private AsyncCall<Nothing> pendingSend;
    private AsyncCall<Nothing> pendingVerify;

    public SupplementVerifyStep(ViewControllerManager manager) {
        super(manager);
    }

    private void disableSend() {
        sendCodeButton.setEnabled(false);
    }

    private void startCountdown() {
        disableSend();
        // Removing pending posts first keeps two chains from ticking together if a countdown is
        // already running; seconds restarts at 0, so the first tick shows 59.
        handler.removeCallbacks(countdown);
        countdown.seconds = 0;
        handler.postDelayed(countdown, 1000L);
    }

    private void enableSend() {
        sendCodeButton.setEnabled(true);
    }

    private void sendCode() {
        if (pendingSend != null) {
            pendingSend.cancel();
        }

        setLoading(true);
        // This step is itself the callback, so the result arrives in onResult below.
        pendingSend = AccountKitClient.loginWithOtp(country.code, phoneNumber, this);
    }

    private void onNotAvailable() {
        submitCode(true);
    }

    private void cancelRequests() {
        if (pendingSend != null) {
            pendingSend.cancel();
            pendingSend = null;
        }

        if (pendingVerify != null) {
            pendingVerify.cancel();
            pendingVerify = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            submitCode(false);
        } else if (v.getId() == R.id.getMobileCode) {
            // The button is disabled right after the request starts and stays off until onResult
            // enables it again.
            resendCount++;
            sendCode();
            disableSend();
        }
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        // Stopping the countdown here keeps run from touching the button and activity after
        // detach.
        handler.removeCallbacks(countdown);
        cancelRequests();
    }

    private void submitCode(boolean isNoBandCode) {
        String code = codeInput.getText().toString().trim();
        // The not-available path skips the empty check and sends an empty code; a normal submit
        // needs a non-empty trimmed code.
        if (isNoBandCode || !TextUtils.isEmpty(code)) {
            setLoading(true);
            // The request is stored in pendingVerify so that detaching cancels it.
            pendingVerify = AccountKitClient.bindDevice(accountInfo, country.code, phoneNumber, requestToken,
                    isNoBandCode ? "" : code, new Callback<Nothing>() {
                        @Override
                        public void onResult(int code, String reason, Nothing nothing) {
                            setLoading(false);
                            if (code == 0) {
                                completeFlow();
                            } else {
                                ToastHelper.showToast(getActivity(), reason);
                            }
                        }
                    });
        } else {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_verifycode);
        }
    }

    /**
     * Ticks once a second: seconds=1 shows 59 and seconds=60 shows 0. At seconds=61 it re-enables
     * the button and resets seconds, so a resend is blocked for about 61 s.
     */
    private class CountdownRunnable implements Runnable {
        /**
         * Number of ticks before the button is re-enabled; each tick shows SECOND minus seconds.
         */
        private static final int SECOND = 60;
        /**
         * Shared with startCountdown, which resets it to 0 before each new chain.
         */
        private int seconds = 0;

        @Override
        public void run() {
            seconds++;
            if (seconds <= SECOND) {
                sendCodeButton.setText(getActivity().getString(R.string.mena_accountkit_account_current_seconds, String.valueOf(SECOND - seconds)));
                // Each tick reposts itself through the shared handler; the chain ends only in the
                // else branch or through removeCallbacks.
                handler.postDelayed(countdown, 1000L);
            } else {
                enableSend();
                sendCodeButton.setText(getActivity().getString(R.string.mena_accountkit_get_mobile_code));
                seconds = 0;
            }
        }
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_supplement_verify, null);
    }

    @Override
    protected void onContentBound(View contentView) {
        super.onContentBound(contentView);
        sendCodeButton = contentView.findViewById(R.id.getMobileCode);
        sendCodeButton.setOnClickListener(this);
        codeInput = contentView.findViewById(R.id.mobile_code);
        confirmButton = contentView.findViewById(R.id.ok);
        confirmButton.setOnClickListener(this);
        TextView tv_phoneNumber = contentView.findViewById(R.id.mobile);
        tv_phoneNumber.setText(getActivity().getString(R.string.mena_accountkit_account_modify_mobile_mobile, TextDirUtils.wrapRtl(phoneNumber)));
        notAvailableView = contentView.findViewById(R.id.not_available);
        notAvailableView.setVisibility(View.GONE);
        String msg = getActivity().getString(R.string.mena_accountkit_mobile_code_not_available_tip);
        // Html.fromHtml with a mode flag exists from API 24 (Android N), so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notAvailableView.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
        } else {
            notAvailableView.setText(Html.fromHtml(msg));
        }
        notAvailableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNotAvailable();
            }
        });
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle data) {
        super.onShown(newlyAdded, data);
        // A newly added step sends a new code and disables the button until the result arrives.
        if (newlyAdded) {
            resendCount++;
            sendCode();
            disableSend();
        }
    }

    @Override
    protected void onViewAttached(Activity activity, View contentView) {
        super.onViewAttached(activity, contentView);
        // Unlike the other supplement pages, back here calls popAndShow(null) rather than
        // cancelFlow.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popAndShow(null);
            }
        });
    }

    @Override
    public void onResult(int code, String reason, Nothing nothing) {
        // The button is enabled first. On success, startCountdown disables it again at once, so it
        // stays off until the countdown ends. On failure it stays enabled with its normal label,
        // ready for a retry.
        enableSend();
        setLoading(false);
        if (code == 0) {
            startCountdown();
        } else {
            sendCodeButton.setText(getActivity().getString(R.string.mena_accountkit_get_mobile_code));
            ToastHelper.showToast(getActivity(), reason);
        }
    }
}
