/*
 * Changes the password by checking the old and new passwords and sending both through
 * AccountKitClient.setAccountName. On code 0 it shows a success toast and leaves with popAndShow;
 * a failure toasts the server message and keeps the page. Back and close leave the same way
 * without sending a request, and a request still in flight is cancelled on detach.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui2.TitleBarController;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.ui.ToastHelper;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.task.AsyncCall;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;

public class ModifyPasswordPage extends TitleBarController {
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private AsyncCall<Nothing> pendingRequest;
    private Button submitButton;

    public ModifyPasswordPage(ViewControllerManager manager) {
	super(manager);
    }

    @Override
    protected View createContent(Activity context) {
	return context.getLayoutInflater().inflate(R.layout.men_accountkit_modify_password, null);
    }

    @Override
    protected void onDetach() {
	super.onDetach();
	cancelPendingRequest();
    }

    @Override
    protected void onContentBound(View view) {
	titleView.setText(getActivity().getString(
		R.string.mena_accountkit_account_modify_password_title));
	oldPasswordInput = view.findViewById(R.id.old_password);
	newPasswordInput = view.findViewById(R.id.new_password);
	submitButton = view.findViewById(R.id.ok);
	submitButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	submitNewPassword();
        }
    	});
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle state) {
	super.onShown(newlyAdded, state);
	// Listeners are set only on the first show, so a page shown again keeps the ones already
	// installed.
	if (newlyAdded) {
	    setupCancelListeners();
	}
    }

    private void setupCancelListeners() {
	backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	finishPage();
        }
    	});
	closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	finishPage();
        }
    	});
    }

    /**
     * Inputs are trimmed first, and an empty old password shows the password hint.
     */
    private void submitNewPassword() {
	String oldPassword = oldPasswordInput.getText().toString().trim();
	if (TextUtils.isEmpty(oldPassword)) {
	    ToastHelper.showToast(getActivity(),
		    R.string.mena_accountkit_account_login_hint_pass);
	} else {
	    String newPassword = newPasswordInput.getText().toString().trim();
	    // An empty new password also gets the password hint; a non-empty one shorter than 6 after
	    // trimming, such as "  abc12 " (5 characters), gets the minimum-length hint.
	    if (TextUtils.isEmpty(newPassword)) {
		ToastHelper.showToast(getActivity(),
			R.string.mena_accountkit_account_login_hint_pass);
	    } else if (newPassword.length() < 6) {
		ToastHelper.showToast(getActivity(),
			R.string.mena_accountkit_account_login_hint_min_pass);
	    } else {
		// Only one request is kept: an earlier one is cancelled before the new call is stored.
		cancelPendingRequest();
		setLoading(true);
		pendingRequest = AccountKitClient.setAccountName(oldPassword,
			newPassword, new Callback<Nothing>() {
			    @Override
			    public void onResult(int code, String message,
				    Nothing result) {
				setLoading(false);
				// Only code 0 counts as success; any other code leaves the typed passwords in
				// place.
				if (code == 0) {
				    onModifySuccess();
				} else {
				    ToastHelper.showToast(getActivity(), message);
				}

			    }
			});
	    }
	}
    }

    private void onModifySuccess() {
	ToastHelper.showToast(getActivity(),
		R.string.mena_accountkit_account_modify_success);
	popAndShow(null);
    }

    /**
     * The field is set to null after cancel, so a second call does nothing.
     */
    private void cancelPendingRequest() {
	if (pendingRequest != null) {
	    pendingRequest.cancel();
	    pendingRequest = null;
	}
    }

    private void finishPage() {
	popAndShow(null);
    }
}
