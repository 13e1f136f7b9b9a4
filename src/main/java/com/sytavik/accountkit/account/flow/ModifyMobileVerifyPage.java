/*
 * Verifies a mobile number before it is changed. On first show the page requests a code for
 * mobileNumber and then runs a 60-second resend countdown on the main-thread handler. The page is
 * its own click listener and request callback, so both buttons and every result come through
 * onClick and onResult. Submitting a non-empty code stops the countdown and replaces the page with
 * a ModifyMobilePage that receives the code and the same listener. Back and close pop the page and
 * report -2000.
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

public class ModifyMobileVerifyPage extends FlowPage
	implements Callback<Nothing>, View.OnClickListener {
    private Button submitButton;
    private EditText codeInput;
    private Button sendCodeButton;
    public String mobileNumber;
    private AsyncCall<Nothing> pendingRequest;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable is reused for every tick, so removeCallbacks(countdown) stops the whole
     * countdown.
     */
    private ResendCountdown countdown = new ResendCountdown();

    public ModifyMobileVerifyPage(ViewControllerManager manager) {
	super(manager);
    }

    @Override
    public void onClick(View v) {
	if (v.getId() == R.id.ok) {
	    submitCode();
	} else if (v.getId() == R.id.getMobileCode) {
	    // The button is disabled right away, so a second tap cannot send another request before
	    // the result arrives.
	    requestCode();
	    disableSendButton();
	}
    }

    @Override
    protected void onDetach() {
	super.onDetach();
	// The ticks write to sendCodeButton, so they are removed before the page goes away.
	handler.removeCallbacks(countdown);
	cancelPendingRequest();
    }

    private void openNextPage(String code) {
	handler.removeCallbacks(countdown);
	ModifyMobilePage page = new ModifyMobilePage(getManager());
	page.countryListReady = false;
	// The typed verification code is passed in the currentMobile field.
	page.currentMobile = code;
	page.setResultListener(getResultListener());
	replaceCurrent(page, null);
    }

    @Override
    protected void onContentBound(View view) {
	super.onContentBound(view);
	codeInput = view
		.findViewById(R.id.mobile_code);
	submitButton = view.findViewById(R.id.ok);
	submitButton.setOnClickListener(this);
	sendCodeButton = view.findViewById(R.id.getMobileCode);
	sendCodeButton.setOnClickListener(this);
    }

    @Override
    protected View createContent(Activity context) {
	return context.getLayoutInflater().inflate(
		R.layout.mena_accountkit_modify_mobile_verify_old, null);
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle state) {
	super.onShown(newlyAdded, state);
	if (newlyAdded) {
	    // A newly added page sends a code request right away, without a tap.
	    requestCode();
	    disableSendButton();
	} else {
	    // On a re-show the countdown resumes from its current count; the pending tick is removed
	    // first, so only one chain of ticks runs.
	    disableSendButton();
	    handler.removeCallbacks(countdown);
	    handler.postDelayed(countdown, 1000);
	}
    }

    private void requestCode() {
	// Cancels an earlier request before pendingRequest is overwritten.
	AsyncCall<Nothing> pending = pendingRequest;
	if (pending != null) {
	    pending.cancel();
	}
	setLoading(true);
	pendingRequest = AccountKitClient.changePassword(mobileNumber,
		this);
    }

    private void cancelPendingRequest() {
	if (pendingRequest != null) {
	    pendingRequest.cancel();
	    pendingRequest = null;
	}
    }

    @Override
    public void onResult(int code, String message, Nothing result) {
	setLoading(false);
	// The button is enabled here and, on code 0, disabled again by startCountdown; on failure it
	// stays enabled and gets back its default label.
	enableSendButton();
	if (code == 0) {
	    startCountdown();
	} else {
	    ToastHelper.showToast(getActivity(), message);
	    sendCodeButton.setText(getActivity().getString(
		    R.string.mena_accountkit_get_mobile_code));
	}
    }

    @Override
    protected void onViewAttached(Activity context, View view) {
	super.onViewAttached(context, view);
	titleView.setText(getActivity().getString(
		R.string.mena_accountkit_account_modify_mobile_verify_old_title));
	backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	popWithState(null);
        	resultListener.onError(ModifyMobileVerifyPage.this, -2000, "");
        }
    	});
	closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	popWithState(null);
        	resultListener.onError(ModifyMobileVerifyPage.this, -2000, "");
        }
    	});
    }

    private void disableSendButton() {
	sendCodeButton.setEnabled(false);
    }

    private void enableSendButton() {
	sendCodeButton.setEnabled(true);
    }

    private void startCountdown() {
	disableSendButton();
	handler.postDelayed(countdown, 1000);
    }

    private void submitCode() {
	String mobileCode = codeInput.getText().toString().trim();
	// An empty or all-space code shows a hint, and nothing is submitted.
	if (TextUtils.isEmpty(mobileCode)) {
	    ToastHelper.showToast(getActivity(),
		    R.string.mena_accountkit_account_login_hint_verifycode);
	} else {
	    openNextPage(mobileCode);
	}
    }

    private class ResendCountdown implements Runnable {
	private int seconds = 0;
	private final static int totalSeconds = 60;

	@Override
	public void run() {
	    // seconds counts ticks one second apart: ticks 1 to 60 show 59 down to 0, and tick 61
	    // enables the button, restores its label and resets seconds to 0 for the next round.
	    seconds++;
	    if (seconds <= totalSeconds) {
		sendCodeButton
			.setText(getActivity().getString(
				R.string.mena_accountkit_account_current_seconds,
				String.valueOf(totalSeconds - seconds)));
		handler.postDelayed(ResendCountdown.this, 1000);
	    } else {
		enableSendButton();
		sendCodeButton.setText(getActivity().getString(R.string.mena_accountkit_get_mobile_code));
		seconds = 0;
	    }
	}
    }

}
