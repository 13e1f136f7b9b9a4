/*
 * Launches a target activity for a result and turns the returned intent into one callback call.
 * startForResult assigns a fresh request code and starts the target with the caller's own extras.
 * onActivityResult later claims only results that carry that code and unpacks the code,
 * description and parcelable extra from the three keys defined below.
 */
package com.sytavik.accountkit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.util.StringResolver;
import com.sytavik.accountkit.common.Callback;

public class ActivityResultDispatcher implements ActivityInvoker {

    public static final String RESULT_CODE_KEY = "intent_key_callback_result_code";
    public static final String RESULT_DESC_KEY = "intent_key_callback_result_desc";
    public static final String RESULT_EXTRA_KEY = "intent_key_callback_extradata";

    /**
     * Shared by all instances and incremented before each use, so the first launch gets 1001, the
     * next 1002, and so on.
     */
    private static int requestCodeCounter = 1000;

    private int requestCode;
    private Callback callback;
    private Class<?> targetActivity;

    public ActivityResultDispatcher(Callback callback, Class<?> targetActivity) {
        this.callback = callback;
        this.targetActivity = targetActivity;
    }

    private Intent buildIntent(Activity context) {
        Intent intent = new Intent();
        // Copying the launching activity's extras passes on whatever that activity was started
        // with, so the target receives the same extras.
        Bundle originBundle = context.getIntent().getExtras();
        if (originBundle != null) {
            intent.putExtras(originBundle);
        }
        intent.setClass(context, targetActivity);
        return intent;
    }

    @Override
    public boolean onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            if (callback != null) {
                int code;
                String desc;
                Parcelable extraData;
                // A null intent, as when the target finishes without setting a result, is reported
                // as code Integer.MIN_VALUE with the localized network-error text.
                if (data == null) {
                    code = Integer.MIN_VALUE;
                    desc = StringResolver.getString(context, R.string.mena_accountkit_request_net_error);
                    extraData = null;
                } else {
                    // If the code extra is missing, the code also falls back to Integer.MIN_VALUE.
                    code = data.getIntExtra(RESULT_CODE_KEY, Integer.MIN_VALUE);
                    desc = data.getStringExtra(RESULT_DESC_KEY);
                    extraData = data.getParcelableExtra(RESULT_EXTRA_KEY);
                }
                callback.onResult(code, desc, extraData);
                // Clearing the callback makes delivery one-shot: a repeated result with the same
                // code is still claimed (true) but reported to no one.
                callback = null;
            }
            return true;
        }
        return false;
    }

    @Override
    public void startForResult(Activity context) {
        requestCode = ++requestCodeCounter;
        Intent intent = buildIntent(context);
        context.startActivityForResult(intent, requestCode);
    }
}
