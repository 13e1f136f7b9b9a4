/*
 * Checks whether the session language is Arabic and, if so, passes text through
 * ArabicTextConverter; otherwise localize returns the input unchanged.
 */
package com.sytavik.accountkit.ui;

import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.util.LocaleUtils;

import java.util.Locale;

public class LocaleHelper {

	private LocaleHelper() {

	}

	public static boolean isArabicLocale() {
		String language = AccountKitClient.getSession().getLanguage();
		if (LocaleUtils.isLanguage(new Locale("ar"), language)) {
			return true;
		}
		return false;
	}

	public static String localize(String input) {
		return isArabicLocale() ? ArabicTextConverter.convert(input) : input;
	}
}
