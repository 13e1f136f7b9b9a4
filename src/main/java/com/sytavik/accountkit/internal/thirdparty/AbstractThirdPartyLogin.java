/*
 * Reports a login outcome to the stored callback once: success reports code 0 with the result map,
 * cancel reports -2000, and an error reports Integer.MIN_VALUE with the cause.
 */
package com.sytavik.accountkit.internal.thirdparty;

import com.sytavik.accountkit.common.Callback;

import java.util.Map;

public abstract class AbstractThirdPartyLogin implements ThirdPartyLogin {

	protected Callback<Map<String, Object>> callback;

	@Override
	public void setCallback(Callback<Map<String, Object>> callback) {
		this.callback = callback;
	}

	protected boolean hasCallback() {
		return this.callback != null;
	}

	protected void sendResult(Map<String, Object> result) {
		if (callback != null) {
			callback.onResult(0, "", result);
			// Clearing the callback turns later results, cancels or errors into no-ops until
			// setCallback stores a new one.
			callback = null;
		}
	}

	public final void sendCancel() {
		if (callback != null) {
			callback.onResult(-2000, "", null);
			callback = null;
		}
	}

	public void onError(String cause) {
		if (callback != null) {
			callback.onResult(Integer.MIN_VALUE, cause, null);
			callback = null;
		}
	}

}
