/*
 * Sizes an activity's window from the screen size and current orientation: landscape subtracts
 * twice the landscape padding from the width and 20% from the height, while portrait trims 5% of
 * the width and 30% of the height.
 */
package com.sytavik.accountkit.ui;

import android.app.Activity;
import android.content.res.Configuration;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.util.OrientationUtils;
import com.sytavik.accountkit.util.ResourceUtils;

public class WindowSizeHelper {

	private WindowSizeHelper() {

	}

	public static void applyWindowSize(Activity activity, Configuration configuration) {

		int width;
		int height;

        int orientation = configuration.orientation;

		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			width = OrientationUtils.getScreenWidth(activity);
			height = OrientationUtils.getScreenHeight(activity);

			width -= (activity.getResources().getDimensionPixelSize(ResourceUtils.asDimenRes(activity, R.dimen.mean_accountkit_activity_land_padding)) * 2);
			// The compound assignment narrows the double back to int, so a height of 1001 becomes
			// 1001 - 200.2 = 800.8, stored as 800.
			height -= (height * 0.2);
		} else {
			width = OrientationUtils.getScreenWidth(activity);
			height = OrientationUtils.getScreenHeight(activity);

			width -= (width * 0.05);
			height -= (height * 0.30);
		}

		activity.getWindow().setLayout(width, height);

	}

	public static void applyWindowSize(Activity activity) {
		applyWindowSize(activity, activity.getResources().getConfiguration());
	}

}
