/*
 * Drives Facebook login through a hidden LoginButton: attachLoginButton adds the button and
 * registers handlers, setCallback logs out and clicks it, and onActivityResult passes results to
 * the CallbackManager. Success sends a map with id and token, while cancel and error go to the
 * base class reports. attachLoginButton must run before setCallback, because setCallback uses
 * loginButton.
 */
package com.sytavik.welretra.account;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.internal.thirdparty.AbstractThirdPartyLogin;

import java.util.HashMap;
import java.util.Map;

public class FacebookLogin extends AbstractThirdPartyLogin {

	protected LoginButton loginButton;
	protected CallbackManager callbackManager;

	public FacebookLogin() {
		callbackManager = CallbackManager.Factory.create();
	}

	@Override
	public void attachLoginButton(androidx.fragment.app.FragmentActivity fragment, View parentView) {
		loginButton = new LoginButton(fragment);
		// The button stays invisible but still receives the programmatic click from setCallback.
		loginButton.setVisibility(View.INVISIBLE);
		((ViewGroup) parentView).addView(loginButton);
		loginButton.setReadPermissions("user_friends");
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Map<String, Object> result = new HashMap<>();
				result.put("id", loginResult.getAccessToken().getUserId());
				result.put("token", loginResult.getAccessToken().getToken());
				sendResult(result);
			}

			@Override
			public void onCancel() {
				sendCancel();
			}

			@Override
			public void onError(FacebookException error) {
				FacebookLogin.this.onError(error.toString());
			}
		});
	}

	@Override
	public void setCallback(Callback<Map<String, Object>> callback) {
		super.setCallback(callback);
		// Logging out first makes the click start a fresh login rather than reuse the current
		// session.
		LoginManager.getInstance().logOut();
		loginButton.performClick();
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without a pending callback the result is left unconsumed and false is returned.
		if (this.hasCallback()) {
			return callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		return false;
	}
}
