/*
 * Sends Firebase Analytics events named category_action_label, with the number stored under the
 * key value; init stores an application context that is used whenever a caller passes a null
 * context.
 */
package com.sytavik.welretra.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {

	static private Context appContext;

	private AnalyticsLogger() {

	}

	static public void init(Context context) {
		appContext = context.getApplicationContext();
	}

	static public void logEvent(Context context, String eventCategory, String eventAction,
								String eventLabel, long eventValue) {
		context = context == null ? appContext : context;
		try {
			// Null parts become placeholders: a null category gives [null] and a null action or
			// label gives null, so a db category with a null action and label x gives db_null_x.
			eventCategory = eventCategory == null ? "[null]" : eventCategory;
			eventAction = eventAction == null ? "null" : eventAction;
			eventLabel = eventLabel == null ? "null" : eventLabel;
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
			Bundle params = new Bundle();
			final String EVENT_NAME = eventCategory + "_" + eventAction + "_" + eventLabel;
			params.putLong("value", eventValue);
			analytics.logEvent(EVENT_NAME, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
