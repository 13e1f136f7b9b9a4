package com.sytavik.welretra.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * Static wrappers over Glide. Results are cast to GlideRequests; a request manager of any other
 * type throws ClassCastException.
 */
public final class GlideHelper {

    private GlideHelper() {

    }

    @Nullable
    public static File getCacheDir(@NonNull Context context, @NonNull String name) {
        // May be null, so check before writing files.
        return Glide.getPhotoCacheDir(context, name);
    }

    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        return Glide.c(context);
    }

    @NonNull
    public static GlideRequests getRequestManager(@NonNull Context context) {
        return (GlideRequests) Glide.f(context);
    }


    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        return Glide.b(context);
    }

    /**
     * Test-only and deprecated; replaces the process-wide Glide instance.
     */
    @Deprecated
    @SuppressLint({"VisibleForTests"})
    @VisibleForTesting
    public static void setGlide(Glide glide) {
        Glide.init(glide);
    }


    @SuppressLint({"VisibleForTests"})
    @VisibleForTesting
    public static void initGlide(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Test-only setup that builds Glide from the given builder.
        Glide.init(context, builder);
    }

    @SuppressLint({"VisibleForTests"})
    @VisibleForTesting
    public static void tearDown() {
        Glide.k();
    }

    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }


    @Deprecated
    @NonNull
    public static GlideRequests with(@NonNull android.app.Fragment fragment) {
        // Overload for the framework Fragment, deprecated along with that class.
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests with(@NonNull View view) {
        return (GlideRequests) Glide.with(view);
    }

}
