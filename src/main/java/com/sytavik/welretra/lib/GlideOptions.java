/*
 * RequestOptions subclass whose overrides return GlideOptions, so a chain of calls keeps the
 * subtype and GlideOptions methods stay reachable at every step. Each override forwards to the
 * same method in RequestOptions and casts the result. The static with* factories start from a new
 * instance and apply one call. The cachedOptions* factories build an instance once, keep it in a
 * static field and return that same object on every later call. The six cache fields are the only
 * state the class adds.
 */
package com.sytavik.welretra.lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * clone below depends on RequestOptions' clone producing an object of this runtime class, which
 * its cast requires.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    private static GlideOptions cachedOptionsD = null;
    private static GlideOptions cachedOptionsE = null;
    private static GlideOptions cachedOptionsF = null;
    private static GlideOptions cachedOptionsH = null;
    private static GlideOptions cachedOptionsI = null;
    private static GlideOptions cachedOptionsJ = null;

    /**
     * Like every override here, this returns what RequestOptions returns, cast to GlideOptions.
     * The cast succeeds only when that result is this object or a copy of the same runtime class;
     * anything else throws ClassCastException.
     */
    @Override
    @NonNull
    public final GlideOptions c0() {
        return (GlideOptions) super.c0();
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions d0() {
        return (GlideOptions) super.d0();
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions e0() {
        return (GlideOptions) super.e0();
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions f0() {
        return (GlideOptions) super.f0();
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions g0() {
        return (GlideOptions) super.g0();
    }

    /**
     * The static factory cachedOptionsI builds its shared instance through this override.
     */
    @Override
    @NonNull
    @CheckResult
    public final GlideOptions i() {
        return (GlideOptions) super.i();
    }

    /**
     * Worked case: on the first call the field is null, so a new instance gets d() and then c()
     * applied, is stored and is returned. On the second call the field is set, so that same
     * instance comes back and no new one is built.
     */
    @NonNull
    @CheckResult
    public static GlideOptions cachedOptionsD() {
        GlideOptions options = cachedOptionsD;
        if (options != null) {
            return options;
        } else {
            options = new GlideOptions().d().c();
            cachedOptionsD = options;
            return options;
        }
    }

    /**
     * Same pattern as cachedOptionsD, with e() applied before c().
     */
    @NonNull
    @CheckResult
    public static GlideOptions cachedOptionsE() {
        GlideOptions options = cachedOptionsE;
        if (options != null) {
            return options;
        } else {
            options = new GlideOptions().e().c();
            cachedOptionsE = options;
            return options;
        }
    }


    /**
     * Same pattern, with f() applied before c(); it resolves to the no-argument f, not f(int).
     */
    @NonNull
    @CheckResult
    public static GlideOptions cachedOptionsF() {
        GlideOptions options = cachedOptionsF;
        if (options != null) {
            return options;
        } else {
            options = new GlideOptions().f().c();
            cachedOptionsF = options;
            return options;
        }
    }


    /**
     * Same pattern, with h() applied before c().
     */
    @NonNull
    @CheckResult
    public static GlideOptions cachedOptionsH() {
        GlideOptions options = cachedOptionsH;
        if (options != null) {
            return options;
        } else {
            options = new GlideOptions().h().c();
            cachedOptionsH = options;
            return options;
        }
    }


    /**
     * Same pattern, with i() applied before c().
     */
    @NonNull
    @CheckResult
    public static GlideOptions cachedOptionsI() {
        GlideOptions options = cachedOptionsI;
        if (options != null) {
            return options;
        } else {
            options = new GlideOptions().i().c();
            cachedOptionsI = options;
            return options;
        }
    }


    /**
     * Same pattern, with j() applied before c().
     */
    @NonNull
    @CheckResult
    public static GlideOptions cachedOptionsJ() {
        GlideOptions options = cachedOptionsJ;
        if (options != null) {
            return options;
        } else {
            options = new GlideOptions().j().c();
            cachedOptionsJ = options;
            return options;
        }
    }


    /**
     * The covariant return type gives callers a GlideOptions without a cast of their own.
     */
    @Override
    @CheckResult
    public final GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    /**
     * The 0 to 1 range is checked only by lint, not at run time, so a value such as 1.5 still
     * reaches sizeMultiplier.
     */
    @NonNull
    @CheckResult
    public static GlideOptions withSizeMultiplier(@FloatRange(
            from = 0.0D,
            to = 1.0D
    ) float sizeMultiplier) {
        return (new GlideOptions()).sizeMultiplier(sizeMultiplier);
    }

    /**
     * Unlike the cachedOptions factories, this and every other with* factory builds a fresh
     * instance on each call, so two calls never share an object.
     */
    @NonNull
    @CheckResult
    public static GlideOptions withCompressFormat(@NonNull Bitmap.CompressFormat format) {
        return (new GlideOptions()).encodeFormat(format);
    }

    /**
     * The drawable may be null, as annotated, and is handed unchanged to c(Drawable).
     */
    @NonNull
    @CheckResult
    public static GlideOptions withPlaceholder(@Nullable Drawable drawable) {
        return (new GlideOptions()).c(drawable);
    }

    /**
     * Takes a long and calls frame; the lower bound of 0 is enforced only by lint.
     */
    @NonNull
    @CheckResult
    public static GlideOptions withFrameTimeMillis(@IntRange(
            from = 0L
    ) long frameTimeMillis) {
        return (new GlideOptions()).frame(frameTimeMillis);
    }

    /**
     * Forwards a possibly null drawable to a(Drawable).
     */
    @NonNull
    @CheckResult
    public static GlideOptions withFallback(@Nullable Drawable drawable) {
        return (new GlideOptions()).a(drawable);
    }

    @NonNull
    @CheckResult
    public static GlideOptions withErrorRes(@DrawableRes int resourceId) {
        return (new GlideOptions()).b(resourceId);
    }

    /**
     * Both sizes go to override in the order width, height; withOverrideSize(200, 100) passes 200
     * as width. The bounds are lint-only.
     */
    @NonNull
    @CheckResult
    public static GlideOptions withOverrideSize(@IntRange(
            from = 0L
    ) int width, @IntRange(
            from = 0L
    ) int height) {
        return (new GlideOptions()).override(width, height);
    }

    @NonNull
    @CheckResult
    public static GlideOptions withDownsample(@NonNull DownsampleStrategy strategy) {
        return (new GlideOptions()).downsample(strategy);
    }

    /**
     * Forwards the flag to b(boolean).
     */
    @NonNull
    @CheckResult
    public static GlideOptions withBooleanOption(boolean bool) {
        return (new GlideOptions()).b(bool);
    }

    /**
     * The type parameter ties the value to the Option key at compile time, so an Option<Integer>
     * accepts only an Integer.
     */
    @NonNull
    @CheckResult
    public static <T> GlideOptions withOption(@NonNull Option<T> key, @NonNull T value) {
        return (new GlideOptions()).set(key, value);
    }

    /**
     * Takes an int and calls d(int), not frame(long) as withFrameTimeMillis does.
     */
    @NonNull
    @CheckResult
    public static GlideOptions withFrameTimeout(@IntRange(
            from = 0L
    ) int frameTimeMillis) {
        return (new GlideOptions()).d(frameTimeMillis);
    }


    /**
     * Calls the same format setter that GlideLib calls on plain RequestOptions.
     */
    @NonNull
    @CheckResult
    public static GlideOptions withDecodeFormat(@NonNull DecodeFormat format) {
        return (new GlideOptions()).format(format);
    }


    @NonNull
    @CheckResult
    public static GlideOptions withDiskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (new GlideOptions()).diskCacheStrategy(strategy);
    }


    @NonNull
    @CheckResult
    public static GlideOptions withPriority(@NonNull Priority priority) {
        return (new GlideOptions()).priority(priority);
    }


    /**
     * The 0 to 100 range is lint-only; the value goes to a(int).
     */
    @NonNull
    @CheckResult
    public static GlideOptions withQuality(@IntRange(
            from = 0L,
            to = 100L
    ) int value) {
        return (new GlideOptions()).a(value);
    }


    @NonNull
    @CheckResult
    public static GlideOptions withResourceClass(@NonNull Class<?> resourceClass) {
        return (new GlideOptions()).decode(resourceClass);
    }


    @NonNull
    @CheckResult
    public static GlideOptions withSignature(@NonNull Key signature) {
        return (new GlideOptions()).signature(signature);
    }


    /**
     * Calls f(int), not d(int) as withFrameTimeout does.
     */
    @NonNull
    @CheckResult
    public static GlideOptions withTimeout(@IntRange(
            from = 0L
    ) int value) {
        return (new GlideOptions()).f(value);
    }


    /**
     * Calls e(int) with a drawable resource id.
     */
    @NonNull
    @CheckResult
    public static GlideOptions withPlaceholderRes(@DrawableRes int resourceId) {
        return (new GlideOptions()).e(resourceId);
    }

    /**
     * Forwards a single bitmap transformation to b(Transformation).
     */
    @NonNull
    @CheckResult
    public static GlideOptions withTransform(@NonNull Transformation<Bitmap> transformation) {
        return (new GlideOptions()).b(transformation);
    }

    /**
     * Java chooses between f(int) and the no-argument f by the argument list.
     */
    @Override
    @NonNull
    @CheckResult
    public final GlideOptions f(@IntRange(
            from = 0L
    ) int value) {
        return (GlideOptions) super.f(value);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions g() {
        return (GlideOptions) super.g();
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions h() {
        return (GlideOptions) super.h();
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions j() {
        return (GlideOptions) super.j();
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions f() {
        return (GlideOptions) super.f();
    }

    /**
     * One of three d overloads, taking a boolean, an int or nothing; the argument type decides
     * which runs.
     */
    @Override
    @NonNull
    @CheckResult
    public final GlideOptions d(boolean bool) {
        return (GlideOptions) super.d(bool);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions e(@DrawableRes int resourceId) {
        return (GlideOptions) super.e(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions d(int value) {
        return (GlideOptions) super.d(value);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions e() {
        return (GlideOptions) super.e();
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions c(boolean bool) {
        return (GlideOptions) super.c(bool);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions d() {
        return (GlideOptions) super.d();
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions c(@Nullable Drawable drawable) {
        return (GlideOptions) super.c(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions c(@DrawableRes int resourceId) {
        return (GlideOptions) super.c(resourceId);
    }

    @Override
    @NonNull
    public final GlideOptions c() {
        return (GlideOptions) super.c();
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions b(@Nullable Drawable drawable) {
        return (GlideOptions) super.b(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions b(@DrawableRes int resourceId) {
        return (GlideOptions) super.b(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions b(boolean bool) {
        return (GlideOptions) super.b(bool);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions b(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.b(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions sizeMultiplier(@FloatRange(
            from = 0.0D,
            to = 1.0D
    ) float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * The type parameter requires the transformation to act on the same type as resourceClass.
     */
    @Override
    @NonNull
    @CheckResult
    public final <T> GlideOptions b(@NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        return (GlideOptions) super.b(resourceClass, transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions a(boolean bool) {
        return (GlideOptions) super.a(bool);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions a(@Nullable Drawable drawable) {
        return (GlideOptions) super.a(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions theme(@Nullable Resources.Theme theme) {
        return (GlideOptions) super.theme(theme);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions signature(@NonNull Key signature) {
        return (GlideOptions) super.signature(signature);
    }

    @Override
    @NonNull
    @CheckResult
    public final <T> GlideOptions set(@NonNull Option<T> key, @NonNull T value) {
        return (GlideOptions) super.set(key, value);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideOptions) super.encodeFormat(format);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions a(@IntRange(
            from = 0L,
            to = 100L
    ) int value) {
        return (GlideOptions) super.a(value);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions frame(@IntRange(
            from = 0L
    ) long frameTimeMillis) {
        return (GlideOptions) super.frame(frameTimeMillis);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions format(@NonNull DecodeFormat format) {
        return (GlideOptions) super.format(format);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    @SafeVarargs
    @NonNull
    @CheckResult
    public final GlideOptions a(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.a(transformations);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions a(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.a(transformation);
    }

    /**
     * Same type pairing as b(Class, Transformation), with the call routed to a.
     */
    @Override
    @NonNull
    @CheckResult
    public final <T> GlideOptions a(@NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        return (GlideOptions) super.a(resourceClass, transformation);
    }

    /**
     * Accepts any RequestOptions, including a plain one, and returns the result as GlideOptions.
     */
    @Override
    @NonNull
    @CheckResult
    public final GlideOptions apply(@NonNull RequestOptions options) {
        return (GlideOptions) super.apply(options);
    }
}
