/*
 * Runs Google sign-in through a GoogleSignInClient that requests email and an ID token for the
 * server client id. attachLoginButton records the host activity and builds the client when Play
 * Services are available. setCallback checks Play Services again, stores the callback and starts
 * the sign-in activity. onActivityResult turns the returned account into a map with id and token,
 * or reports an error. attachLoginButton must run first, because the other methods use host.
 */
package com.sytavik.welretra.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.internal.thirdparty.AbstractThirdPartyLogin;
import com.sytavik.accountkit.ui.ToastHelper;

import java.util.HashMap;
import java.util.Map;

public class GoogleLogin extends AbstractThirdPartyLogin {

	/**
	 * onActivityResult matches this request code to recognize the sign-in result.
	 */
	private final static int REQUEST_CODE_SIGN_IN = 125;

	private GoogleSignInClient signInClient;
	private androidx.fragment.app.FragmentActivity host;

	private void ensureSignInClient() {
		// The client is built once and reused; later calls return early.
		if (signInClient != null) {
			return;
		}
		String serverClientId = host.getString(R.string.google_server_client_id);
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder()
				.requestEmail()
				.requestIdToken(serverClientId)
				.build();
		signInClient = GoogleSignIn.getClient(host, gso);
	}

	@Override
	public void attachLoginButton(androidx.fragment.app.FragmentActivity fragment, View parentView) {
		host = fragment;
		if (!isPlayServicesAvailable(fragment)) {
			return;
		}
		ensureSignInClient();
	}

	@Override
	public void setCallback(Callback<Map<String, Object>> callback) {
		// When Play Services are missing, the callback is never stored, so the caller receives no
		// result at all.
		if (!checkPlayServices(host)) {
			return;
		}
		ensureSignInClient();
		// The callback is stored before the intent is launched, so the hasCallback check in
		// onActivityResult passes when the result arrives.
		super.setCallback(callback);
		Intent signInIntent = signInClient.getSignInIntent();
		host.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!hasCallback()) {
			return false;
		}
		switch (requestCode) {
			case REQUEST_CODE_SIGN_IN:
				try {
					// getResult throws ApiException on failure, and the catch turns it into an
					// error report.
					GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
					Map<String, Object> result = new HashMap<>();
					result.put("id", account.getId());
					result.put("token", account.getIdToken());
					sendResult(result);
				} catch (Exception e) {
					String additionInfo = e.getMessage();
					String msg;
					// The error text is the login_fail string, with the exception message appended
					// after a comma when the message is not empty.
					if (TextUtils.isEmpty(additionInfo)) {
						msg = host.getString(R.string.mena_accountkit_login_fail);
					} else {
						msg = host.getString(R.string.mena_accountkit_login_fail) + "," + additionInfo;
					}
					onError(msg);
				}
				return true;
			default:
				return false;
		}
	}

	public static boolean isPlayServicesAvailable(Context context) {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
		if (status == ConnectionResult.SUCCESS) {
			return true;
		}
		return false;
	}

	public static boolean checkPlayServices(Activity context) {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
		if (status != ConnectionResult.SUCCESS) {
			// A resolvable status shows Google's error dialog and any other status shows a toast
			// with the error string; both paths return false.
			if (googleApiAvailability.isUserResolvableError(status)) {
				googleApiAvailability.getErrorDialog(context, status, 2404).show();
			} else {
				ToastHelper.showToast(context, googleApiAvailability.getErrorString(status));
			}
			return false;
		}
		return true;
	}
}
