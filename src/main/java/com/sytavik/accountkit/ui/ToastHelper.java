package com.sytavik.accountkit.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.util.LocaleUtils;

import java.util.Locale;

public class ToastHelper {

	private ToastHelper() {

	}

	/**
	 * message is a string resource id, resolved through the host's resources.
	 */
	public static void showToast(Activity host, int message) {
		showToast(host, host.getResources().getString(message));
	}

	public static void showToast(Activity host, String message) {
        Toast toast = Toast.makeText(host, message, Toast.LENGTH_SHORT);
        String language = AccountKitClient.getSession().getLanguage();

		// For an Arabic session, the toast view, if any, is switched to right-to-left before it is shown.
		if (LocaleUtils.isLanguage(new Locale("ar"), language) && toast.getView() != null) {
			toast.getView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}

		toast.show();
	}

}
