/*
 * Drives a phone-code page in two modes chosen by mode. On first show, and on each get-code tap,
 * submit sends a code request (verifyPassword in login mode, verifyPhone in register mode) whose
 * result lands in onResult; on success that starts a 60-second countdown that keeps the get-code
 * button disabled. OK sends the typed code with accountKey, phoneNumber and verifyTicket to signUp
 * in login mode or registerWithPhone in register mode. On success the page stops the countdown,
 * pops itself and calls notifySuccess. One request field holds whichever call is in flight, so
 * starting one cancels the last.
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
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.ui.ToastHelper;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.task.AsyncCall;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;

public class MobileCodePage extends CallbackPage implements Callback<Nothing>, View.OnClickListener {

    /**
     * Values for mode; submit and submitInput act only on these two.
     */
    public static final int MODE_LOGIN = 0;
    public static final int MODE_REGISTER = 1;

    private Button getCodeButton;
    private EditText codeInput;
    private Button okButton;
    private TextView notAvailableText;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Countdown countdown = new Countdown();

    /**
     * These three are read when requests are built, so they must be set before the page is shown.
     */
    public String accountKey;
    public String phoneNumber;
    public String verifyTicket;

    /**
     * Must be set before the content is bound and the view attached, since onContentBound and
     * bindViews read it.
     */
    public int mode = MODE_LOGIN;

    private AsyncCall<Nothing> request;
    private final int MODE_OTHER = 2;

    public MobileCodePage(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_input_mobile_code, null);
    }

    @Override
    protected void onContentBound(View content) {
        super.onContentBound(content);
        this.getCodeButton = content.findViewById(R.id.getMobileCode);
        this.getCodeButton.setOnClickListener(this);
        this.codeInput = content.findViewById(R.id.mobilecode);
        this.okButton = content.findViewById(R.id.ok);
        this.okButton.setOnClickListener(this);

        this.notAvailableText = content.findViewById(R.id.not_available);
        // The hint starts hidden; register mode below only gives it text and a click handler.
        this.notAvailableText.setVisibility(View.GONE);

        // in register mode, the not-available hint submits without a code
        if (this.mode == MODE_REGISTER) {
            String text = getActivity().getString(R.string.mena_accountkit_mobile_code_not_available_tip);
            // API 24 and later use the flags overload of fromHtml; older versions only have the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.notAvailableText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                this.notAvailableText.setText(Html.fromHtml(text));
            }
            this.notAvailableText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitInput(true);
                }
            });
        }
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle result) {
        super.onShown(newlyAdded, result);
        if (newlyAdded) {
            // Every send is counted, including the automatic one when the page is added.
            attempts++;
            submit();
            disableGetCode();
        }
    }

    /**
     * Ticks once a second. With elapsed at 0, the first tick shows 59 and the sixtieth shows 0.
     * The sixty-first re-enables the button, restores its label and resets elapsed without posting
     * again.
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

    private int attempts = 0;

    @Override
    public void onResult(int code, String message, Nothing result) {
        setLoading(false);
        // Re-enabled on every result; on success startCountdown disables it again straight away.
        enableGetCode();
        if (code == 0) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_sms_send_tip);
            startCountdown();
        } else {
            // A failed send restores the label, leaves the button enabled for a retry and shows
            // the server message.
            getCodeButton.setText(getActivity().getString(R.string.mena_accountkit_get_mobile_code));

            ToastHelper.showToast(getActivity(), message);
        }
    }

    private void startCountdown() {
        disableGetCode();
        // The first tick comes one second later; with elapsed at 0 it shows 59.
        this.handler.postDelayed(this.countdown, 1000);
    }

    private void enableGetCode() {
        this.getCodeButton.setEnabled(true);
    }

    /**
     * Sends the code request, not the typed code; submitInput handles the OK button. The previous
     * call is cancelled, and the field is then overwritten by the new one.
     */
    private void submit() {
        if (this.request != null) {
            this.request.cancel();
        }
        setLoading(true);
        if (this.mode == MODE_LOGIN) {
            this.request = AccountKitClient.verifyPassword(this.accountKey, this.phoneNumber, this);
        } else if (MODE_REGISTER == this.mode) {
            this.request = AccountKitClient.verifyPhone(this.accountKey, this.phoneNumber, this);
        }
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
            submitInput(false);
        } else if (v.getId() == R.id.getMobileCode) {
            // A tap is counted and sent like the automatic send on first show, and the button
            // stays disabled until onResult arrives.
            attempts++;
            submit();
            disableGetCode();
            if (this.mode == MODE_LOGIN) {
                // no extra handling in login mode
            }
        }
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        this.handler.removeCallbacks(this.countdown);
        cancelRequest();
    }

    private void bindViews(View view) {
        // The title depends on mode, so mode must be set before the view is attached.
        if (this.mode == MODE_LOGIN) {
            this.titleView.setText(getActivity().getString(R.string.mena_accountkit_login_title));
        } else {
            this.titleView.setText(getActivity().getString(R.string.mena_accountkit_phonereg));
        }
        this.closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pops before reporting, and passes -2000 with the cancel string as the message.
                popWithState(null);
                notifyError(-2000, getActivity().getString(R.string.mena_accountkit_login_cancel));
            }
        });

        this.backButton.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending ticks are removed before popping so they stop updating this page's
                // button.
                handler.removeCallbacks(countdown);
                popAndShow(null);
            }
        });
    }

    private void verifyCode(String code) {
        // Also cancels a code request still in flight, since both calls share the request field.
        cancelRequest();
        setLoading(true);
        this.request = AccountKitClient.signUp(this.accountKey, this.phoneNumber, this.verifyTicket, code, new Callback<Nothing>() {
            @Override
            public void onResult(int code, String message, Nothing result) {
                setLoading(false);
                // Inside this callback, code is the int result, which shadows the String code
                // passed to verifyCode.
                if (code == 0) {
                    handler.removeCallbacks(countdown);
                    popWithState(null);
                    notifySuccess();
                } else {
                    ToastHelper.showToast(getActivity(), message);
                }
            }
        });
    }

    @Override
    protected void onViewAttached(Activity activity, View view) {
        super.onViewAttached(activity, view);
        bindViews(view);
    }

    private void submitInput(boolean isSkip) {
        // Trimmed, so spaces alone count as empty. The empty check is skipped when isSkip is true,
        // which only the register-mode hint listener passes.
        String verifyCode = this.codeInput.getText().toString().trim();
        if (!isSkip && TextUtils.isEmpty(verifyCode)) {
            ToastHelper.showToast(getActivity(), R.string.mena_accountkit_account_login_hint_verifycode);
            return;
        }
        if (this.mode == MODE_LOGIN) {
            verifyCode(verifyCode);
        } else if (this.mode == MODE_REGISTER) {
            verifyPhoneCode(verifyCode, isSkip);
        }
    }

    private void verifyPhoneCode(String code, boolean isSkip) {
        cancelRequest();
        setLoading(true);
        // When skipping, an empty string is sent in place of the code, so anything typed is
        // ignored.
        this.request = AccountKitClient.registerWithPhone(this.accountKey, this.phoneNumber,
                this.verifyTicket, isSkip ? "" : code, new Callback<Nothing>() {
                    @Override
                    public void onResult(int code, String message, Nothing result) {
                        setLoading(false);
                        if (code == 0) {
                            // The countdown is stopped before popping, so no tick runs against the
                            // removed page.
                            handler.removeCallbacks(countdown);
                            popWithState(null);
                            notifySuccess();
                        } else {
                            ToastHelper.showToast(getActivity(), message);
                        }
                    }
                });
    }

}
