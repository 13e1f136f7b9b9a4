/*
 * Wraps three ways of starting an Intent behind one type, so callers can launch from an activity,
 * a fragment or a bare context and can also ask for a Context. The activity and fragment forms
 * start for a result with the request code given to the factory, so the reply goes back to that
 * caller. The context form starts the activity plainly and delivers no result.
 */
package com.welretra.radella.ui.members;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public abstract class IntentLauncher {
    public static IntentLauncher forActivity(@NonNull Activity contextActivity, int request) {
        return new ActivityLauncher(contextActivity, request);
    }

    public static IntentLauncher forFragment(@NonNull Fragment fragment, int request) {
        return new FragmentLauncher(fragment, request);
    }

    public static IntentLauncher forContext(@NonNull Context context) {
        return new ContextLauncher(context);
    }

    public abstract Context getContext();
    public abstract void launch(@NonNull Intent intent);

    static class ActivityLauncher extends IntentLauncher {
        private Activity activity; private int requestCode;
        public ActivityLauncher(@NonNull Activity contextActivity, int request) {
            this.activity = contextActivity;
            this.requestCode = request;
        }

        @Override
        public Context getContext() {
            return this.activity;
        }

        @Override
        public void launch(@NonNull Intent intent) {
            this.activity.startActivityForResult(intent, this.requestCode);
        }
    }

    static class FragmentLauncher extends IntentLauncher {
        private Fragment fragment; private int requestCode;
        public FragmentLauncher(@NonNull Fragment fragment, int request) {
            this.fragment = fragment;
            this.requestCode = request;
        }

        @Override
        public Context getContext() {
            // requireContext throws IllegalStateException while the fragment is not attached, so
            // this is usable only when it is attached.
            return fragment.requireContext();
        }

        @Override
        public void launch(@NonNull Intent intent) {
            this.fragment.startActivityForResult(intent, this.requestCode);
        }
    }

    static class ContextLauncher extends IntentLauncher {
        private Context context;
        public ContextLauncher(@NonNull Context context) {
            this.context = context;
        }

        @Override
        public Context getContext() {
            return this.context;
        }

        @Override
        public void launch(@NonNull Intent intent) {
            this.context.startActivity(intent);
        }
    }
}
