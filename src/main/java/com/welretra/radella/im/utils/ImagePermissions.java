/*
 * Builds the permission arrays for the camera, voice recording, storage reading and location,
 * checks whether a context already holds a set, and asks for a set through PermissionRequester.
 * Each getter returns a new array, so a caller may change its copy without touching later ones.
 * requestPermissionFromView finds the hosting activity with UserNavigator.getActivity and then
 * subscribes to requestPermission.
 */
package com.welretra.radella.im.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.sytavik.welretra.lib.util.PermissionRequester;

import io.reactivex.Observable;

/** The permission sets the chat's media actions need, and asking for them. */
public final class ImagePermissions {
    private ImagePermissions() {
    }

    public static String[] getCameraPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static String[] getAudioStoragePermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static String[] getReadStoragePermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static String[] getLocationPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    /**
     * Stops at the first permission not granted. An empty list grants nothing to check, so it
     * returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for all of them; emits true when all are granted. */
    public static Observable<Boolean> requestPermission(FragmentActivity activity, String... permissions) {
        return new PermissionRequester(activity).requestAll(permissions);
    }

    /** Asks from the activity that shows the view; nothing happens when there is none. */
    public static void requestPermissionFromView(View view, String... permissions) {
        // A view's context may be a wrapper, so the activity is found by unwrapping. When no
        // FragmentActivity is behind it, the call does nothing.
        Activity activity = UserNavigator.getActivity(view.getContext());
        if (activity instanceof FragmentActivity) {
            // The emitted result is not read here. Callers that need to know whether the set was
            // granted use requestPermission and read its value.
            requestPermission((FragmentActivity) activity, permissions).subscribe();
        }
    }
}
