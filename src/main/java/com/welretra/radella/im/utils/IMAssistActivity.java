/*
 * Runs an ARouter navigation from a helper activity so the launched screen's result comes back to
 * code instead of an activity. A static launcher stores a callback in pendingCallback and starts
 * this activity. onCreate takes and clears it and calls onAssist, which navigates with request
 * code 1125. onActivityResult passes the result to the callback and finishes when it returns true.
 * Only one pending callback is held, so a second launch before the first helper is created
 * replaces it. The callback survives configuration changes as the non-configuration instance.
 */
package com.welretra.radella.im.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

public class IMAssistActivity extends AppCompatActivity {

    private AssistCallback callback;
    /**
     * Static hand-off slot from a launcher to the next created instance; emptied once taken, so
     * each callback runs onAssist at most once.
     */
    private static AssistCallback pendingCallback;

    private static void setPendingCallback(AssistCallback callback){
        pendingCallback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An instance that never got a callback has no result to handle, so it just closes.
        if (callback == null) {
            finish();
            return;
        }
        if (callback.handleActivityResult(this, requestCode, resultCode, data)){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A configuration change keeps the callback; an instance recreated without a pending launch
        // has nothing to do, so it closes at once.
        Object retained = getLastCustomNonConfigurationInstance();
        if (retained instanceof AssistCallback) {
            callback = (AssistCallback) retained;
            return;
        }
        if (pendingCallback == null) {
            finish();
            return;
        }
        callback = pendingCallback;
        pendingCallback = null;
        callback.onAssist(this);
        // Zero animations keep the helper from showing a transition of its own.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the callback back to the instance recreated after a configuration change.
        return callback;
    }


    public static void launchRoute(final Activity activity, final String route){
        Intent intent = new Intent(activity, IMAssistActivity.class);
        setPendingCallback(new AssistCallback() {
            @Override
            public void onAssist(Activity assistActivity) {
                ARouter.getInstance().build(route).navigation(assistActivity, 1125);
            }

            @Override
            public boolean handleActivityResult(Activity assistActivity, int requestCode, int resultCode, Intent data) {
                return true;
            }
        });
        // The caller gets request code 1125 back when the helper finishes; the helper forwards no
        // data to it.
        activity.startActivityForResult(intent, 1125);
    }


    public static void launch(final Activity activity, final Postcard navigation){
        Intent intent = new Intent(activity, IMAssistActivity.class);
        setPendingCallback(new AssistCallback() {
            @Override
            public void onAssist(Activity assistActivity) {
                navigation.navigation(assistActivity, 1125);
            }

            @Override
            public boolean handleActivityResult(Activity assistActivity, int requestCode, int resultCode, Intent data) {
                return true;
            }
        });
        activity.startActivityForResult(intent, 1125);
    }

    public static void launchForResult(final Activity activity, final Postcard navigation, final ResultCallback resultCallback){
        Intent intent = new Intent(activity, IMAssistActivity.class);
        setPendingCallback(new AssistCallback() {
            @Override
            public void onAssist(Activity assistActivity) {
                navigation.navigation(assistActivity, 1125);
            }
            @Override
            public boolean handleActivityResult(Activity assistActivity, int requestCode, int resultCode, Intent data) {
                // Only this launcher passes the target's result on; the callback is called before
                // the helper finishes.
                resultCallback.onResult(requestCode, resultCode, data);
                return true;
            }
        });
        activity.startActivityForResult(intent, 1125);
    }



    /**
     * Receives the request code, result code and data exactly as the helper got them.
     */
    public interface ResultCallback{
        void onResult(int requestCode, int resultCode, Intent data);
    }

}
