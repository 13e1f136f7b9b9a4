// Stand-in for the Facebook SDK's LoginButton (sign-in SDK, not rebuilt). A click asks for a
// sign-in with the read permissions; there is no Facebook app on this host, so the answer comes
// back as an activity result (request code CallbackManager.LOGIN_REQUEST_CODE): RESULT_OK with
// LoginResult.EXTRA_TOKEN and EXTRA_USER_ID is a sign-in, RESULT_CANCELED a cancel, anything else
// an error.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {
    private List<String> permissions = Collections.emptyList();
    private boolean pending;

    public LoginButton(Context context) {
        super(context);
        setId(generateViewId());
        setText("Facebook");
        setOnClickListener(v -> pending = true);
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public List<String> getReadPermissions() {
        return permissions;
    }

    /**
     * True between a click and the sign-in result.
     */
    public boolean isLoginPending() {
        return pending;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        manager.registerCallback(CallbackManager.LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (!pending) {
                return false;
            }
            pending = false;
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode == Activity.RESULT_OK && data != null
                    && data.getStringExtra(LoginResult.EXTRA_TOKEN) != null) {
                AccessToken token = new AccessToken(data.getStringExtra(LoginResult.EXTRA_TOKEN),
                        data.getStringExtra(LoginResult.EXTRA_USER_ID));
                LoginManager.getInstance().setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            } else {
                callback.onError(new FacebookException("sign-in failed: result " + resultCode));
            }
            return true;
        });
    }
}
