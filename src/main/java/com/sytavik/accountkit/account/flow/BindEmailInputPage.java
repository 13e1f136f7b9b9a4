/*
 * Collects the email to bind, plus a password and, when showOldEmail is set, the old email, and
 * sends them through AccountKitClient. The ok button picks the request by whether the password
 * layout is shown. On result code 0 the page replaces itself with a BindEmailDonePage carrying the
 * service, the listener and the entered values; otherwise the server message is toasted. Only one
 * request is kept in pendingRequest, and it is cancelled before each new request and on detach.
 * Back, close and going back pop the page and report -2000 to resultListener.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.os.Bundle;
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

public class BindEmailInputPage extends BindEmailBasePage {
    private Button okButton;
    private EditText emailInput;
    private EditText passwordInput;
    private View passwordLayout;
    private EditText oldEmailInput;
    private View oldEmailLayout;
    private AsyncCall<Nothing> pendingRequest;
    /**
     * These flags are set by the caller before the page is bound; onContentBound reads them to
     * decide which layouts stay visible.
     */
    public boolean isBindingMode = false;
    public boolean showOldEmail = false;
    public boolean passwordVisible = true;

    public BindEmailInputPage(ViewControllerManager manager) {
	super(manager);
    }

    @Override
    protected View createContent(Activity context) {
	return context.getLayoutInflater().inflate(R.layout.mena_accountkit_bind_email_input, null);
    }

    @Override
    public boolean canGoBack() {
        // Going back pops the page and gives the listener -2000 with an empty message.
        popWithState(null);
        resultListener.onError(this, -2000, "");
        return true;
    }

    @Override
    protected void onDetach() {
	super.onDetach();
	cancelPendingRequest();
    }

    @Override
    protected void onContentBound(View view) {
	emailInput = view.findViewById(R.id.email);
	okButton = view.findViewById(R.id.ok);
	okButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A hidden password layout means email only, so a code is requested with an empty
            // password; otherwise the password form is submitted.
            if (passwordLayout.getVisibility() == View.GONE) {
        	requestEmailCode();
            } else {
        	submitPasswordBinding();
            }
        }
    	});
	passwordLayout = view.findViewById(R.id.password_layout);
	passwordInput = view.findViewById(R.id.password);
	oldEmailLayout = view.findViewById(R.id.oldemail_layout);
	oldEmailInput = view.findViewById(R.id.oldemail);
	if (isBindingMode && service.needsSecurityCheck()) {
	    passwordVisible = true;
	}
	// Every branch sets passwordVisible to true, so the password layout is not hidden here and the
	// ok button takes the password path.
	if (!isBindingMode) {
	    passwordVisible = true;
	} else if (service.needsSecurityCheck()) {
	    passwordVisible = true;
	} else {
	    passwordVisible = true;
	}
	if (!passwordVisible) {
	    passwordLayout.setVisibility(View.GONE);
	}
	// The old-email field is shown only when showOldEmail was set before binding.
	if (!showOldEmail) {
	    oldEmailLayout.setVisibility(View.GONE);
	}
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle state) {
	super.onShown(newlyAdded, state);
	if (newlyAdded) {
	    setupCancelListeners();
	}
    }

    private void setupCancelListeners() {
	backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	popWithState(null);
        	resultListener.onError(BindEmailInputPage.this, -2000, "");
        }
    	});
	closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	popWithState(null);
        	resultListener.onError(BindEmailInputPage.this, -2000, "");
        }
    	});
    }

    /**
     * Sends the trimmed email with an empty password; on code 0 the done page gets an empty old
     * email and an empty password.
     */
    private void requestEmailCode() {
	final String email = emailInput.getText().toString().trim();
	if (TextUtils.isEmpty(email)) {
	    ToastHelper.showToast(getActivity(),
		    R.string.mena_accountkit_account_login_hint_email);
	} else {
	    // Any earlier request is cancelled so that pendingRequest tracks only this one.
	    cancelPendingRequest();
	    setLoading(true);
	    pendingRequest = AccountKitClient.loginWithCredentials(email, "",
		    new Callback<Nothing>() {
			@Override
			public void onResult(int code, String message,
				Nothing result) {
			    setLoading(false);
			    if (code == 0) {
				openVerifyPage(email, "", "");
			    } else {
				ToastHelper.showToast(getActivity(), message);
			    }
			}
		    });
	}
    }

    private void cancelPendingRequest() {
	if (pendingRequest != null) {
	    pendingRequest.cancel();
	    pendingRequest = null;
	}
    }

    /**
     * Checks run in the order password, email, then old email, and the first empty one stops with
     * its own hint; a password of only spaces fails as empty after trim.
     */
    private void submitPasswordBinding() {
	String pwdString = passwordInput.getText().toString().trim();
	if (TextUtils.isEmpty(pwdString)) {
	    ToastHelper.showToast(getActivity(),
		    R.string.mena_accountkit_account_login_hint_pass);
	} else {
	    final String email = emailInput.getText().toString().trim();
	    if (TextUtils.isEmpty(email)) {
		ToastHelper.showToast(getActivity(),
			R.string.mena_accountkit_account_login_hint_email);
	    } else {
		// With the old email shown, the request is registerWithEmail(email, oldEmail, password);
		// without it, the request is loginWithCredentials(email, password) and the done page gets
		// an empty old email.
		if (showOldEmail) {
		    final String oldEmail = oldEmailInput.getText().toString()
			    .trim();
		    if (TextUtils.isEmpty(oldEmail)) {
			ToastHelper
				.showToast(
					getActivity(),
					R.string.mena_accountkit_account_login_hint_old_email);
		    } else {
			cancelPendingRequest();
			setLoading(true);
			final String password = pwdString;
			pendingRequest = AccountKitClient
				.registerWithEmail(email, oldEmail,
					password, new Callback<Nothing>() {

					    @Override
					    public void onResult(int code,
						    String message,
						    Nothing result) {
						setLoading(false);
						if (code == 0) {
						    openVerifyPage(email,
							    oldEmail, password);
						} else {
						    ToastHelper.showToast(
							    getActivity(),
							    message);
						}
					    }
					});
		    }
		} else {
		    cancelPendingRequest();
		    setLoading(true);
		    final String password = pwdString;
		    pendingRequest = AccountKitClient.loginWithCredentials(
			    email, password, new Callback<Nothing>() {
				@Override
				public void onResult(int code,
					String message, Nothing result) {
				    setLoading(false);
				    if (code == 0) {
					openVerifyPage(email, "", password);
				    } else {
					ToastHelper.showToast(getActivity(),
						message);
				    }
				}
			    });
		}
	    }
	}
    }

    /**
     * The old email goes into the done page's verifyCode field and the password into its
     * accountKey field.
     */
    private void openVerifyPage(String email, String oldEmail, String password) {
	BindEmailDonePage step = new BindEmailDonePage(getManager());
	step.service = service;
	step.email = email;
	step.verifyCode = oldEmail;
	step.accountKey = password;
	step.setResultListener(getResultListener());
	replaceCurrent(step, null);
    }
}
