/*
 * Contract for a login provider: attach to a host activity, take a result callback, and report
 * whether it handled an activity result.
 */
package com.sytavik.accountkit.internal.thirdparty;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.sytavik.accountkit.common.Callback;

import java.util.Map;

public interface ThirdPartyLogin {

	void attachLoginButton(FragmentActivity fragment, View parentView);

	void setCallback(Callback<Map<String, Object>> callback);

	boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
