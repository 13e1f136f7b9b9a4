package com.welretra.radella.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import app.locale.UrlHelper;
import app.net.converter.HttpClients;
import app.network.api.ApiSchedulers;

import com.google.android.exoplayer2.i0;
import com.google.android.exoplayer2.k;
import com.google.android.exoplayer2.source.a0;
import com.google.android.exoplayer2.source.dash.f_2;
import com.google.android.exoplayer2.source.dash.j;
import com.google.android.exoplayer2.source.e0;
import com.google.android.exoplayer2.source.f0;
import com.google.android.exoplayer2.source.s0.c_2;
import com.google.android.exoplayer2.source.s0.g_2;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.d_2;
import com.google.android.exoplayer2.upstream.cache.h;
import com.google.android.exoplayer2.upstream.h0;
import com.google.android.exoplayer2.upstream.m;
import com.google.android.exoplayer2.util.k0;
import com.sytavik.welretra.repository.PreferenceStore;

import io.reactivex.c0;
import io.reactivex.u0.a.a_2;
import io.reactivex.y0.b_2;
import io.reactivex.z;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaPlayerHelper {
    /**
     * One instance shared by every player created here.
     */
    private static final com.google.android.exoplayer2.upstream.q
            bandwidthMeter = new com.google.android.exoplayer2.upstream.q();
    /**
     * 5 MiB = 5,242,880 bytes. The cache size below is 50 MiB = 52,428,800 bytes.
     */
    private static final long SEGMENT_SIZE_BYTES = (long) (5 * 1024 * 1024);
    private static final long CACHE_SIZE_BYTES = (long) (50 * 1024 * 1024);

    private static Cache cache = null;

    private MediaPlayerHelper() {
    }

    // Builds a media source for the uri, typed by the given extension or else by the uri.
    public static e0 createMediaSource(
            Context context,
            Uri uri,
            h0 transferListener,
            @androidx.annotation.h0 String overrideExtension,
            @androidx.annotation.h0
                    Handler eventHandler,
            @androidx.annotation.h0
                    f0 eventListener) {
        m.a_2 dataSourceFactory = createDataSourceFactory(context, transferListener);
        int type;
        // A given extension wins over the uri; it gets a leading dot, so "m3u8" becomes ".m3u8".
        if (TextUtils.isEmpty(overrideExtension)) {
            type = k0.a(uri);
        } else {
            type = k0.f("." + overrideExtension);
        }
        switch (type) {
            case 0:
                // The second factory has no transfer listener, so only transfers through the first
                // one reach transferListener.
                return new f_2.d_2(
                        new j.a_2(dataSourceFactory),
                        createDataSourceFactory(context, null))
                        .a(uri, eventHandler, eventListener);
            case 1:
                return new g_2.b_2(new c_2.a_2(dataSourceFactory),
                        createDataSourceFactory(context, null))
                        .a(uri, eventHandler, eventListener);
            case 2:
                return new com.google.android.exoplayer2.source.hls.m.b_2(dataSourceFactory).a(uri, eventHandler, eventListener);
            case 3:
                return new a0.d_2(dataSourceFactory).a(uri, eventHandler, eventListener);
            // Any type outside the four handled cases throws, rather than returning null.
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Synchronized lazy init keeps one cache per process, in the "exo" folder of the app cache
     * directory. It uses the application context so no activity is retained.
     */
    private static synchronized Cache getCache(Context context) {
        if (null == cache) {
            File file = new File(context.getApplicationContext().getCacheDir(), "exo");
            cache = new com.google.android.exoplayer2.upstream.cache.r(file,
                    new com.google.android.exoplayer2.upstream.cache.p(CACHE_SIZE_BYTES));
        }
        return cache;
    }

    public static long getHevcConfig(Context context) {
        return PreferenceStore.getLong2(
                context.getApplicationContext(), Long.MAX_VALUE, "common_config", "video_hevc", -1L);
    }

    public static void precacheUrl(Context context, String url) {
        z.f((Callable<Object>) () -> {
                    try {
                        // Failures are swallowed, so precaching is best effort and never reaches
                        // the caller.
                        h.a(getCache(context.getApplicationContext()),
                                h.a(Uri.parse(UrlHelper.resolveUrl(url))));
                    } catch (Exception e) {

                    }
                    // The emitted value is ignored by both callbacks below.
                    return ApiSchedulers.EMPTY;
                }).c(b_2.b()).a(b_2.b())
                .b(a_2.d(), a_2.d());
    }

    public static String toH265Url(String url) {
        try {
            // Urls already containing "h265_" are returned unchanged, so repeated calls are
            // stable. For example, "a/b/v.mp4" becomes "a/b/h265_v.mp4". A url with no slash is
            // also unchanged.
            if (null != url && !url.contains("h265_")) {
                int start = url.lastIndexOf("/");
                if (0 <= start) {
                    url = url.substring(0, start + 1) + "h265_"
                            + url.substring(start + 1, url.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static void setHevcConfig(Context context, long value) {
        PreferenceStore.putLong2(context.getApplicationContext(), Long.MAX_VALUE, "common_config", "video_hevc", value);
    }

    private static HttpDataSource.b_2 createHttpDataSourceFactory(
            Context context, @androidx.annotation.h0 h0 bandwidthMeter) {
        String userAgent = k0.c(context, "com.example.player");
        return new com.google.android.exoplayer2.n0.a.c_2(HttpClients.getShortClient(), userAgent, bandwidthMeter);
    }

    private static m.a_2 createDataSourceFactory(Context context, @androidx.annotation.h0 h0 bandwidthMeter) {
        return new d_2(
                getCache(context),
                createHttpDataSourceFactory(context, bandwidthMeter),
                3,
                SEGMENT_SIZE_BYTES);
    }

    public static z<h.a_2> preloadVideo(Context context, String url, AtomicBoolean cancelFlag) {
        return z.a((c0<h.a_2>) emitter -> {
                    try {
                        h.a_2 progressHolder = new h.a_2();
                // 1024 * 100 is 102,400 bytes.
                h.a(new com.google.android.exoplayer2.upstream.o(Uri.parse(UrlHelper.resolveUrl(url)), 0, 1024 * 100, null),
                                getCache(context.getApplicationContext()),
                                createHttpDataSourceFactory(context, null).b_5(),
                                progressHolder, cancelFlag);
                        // A subscriber that disposed during the blocking call gets no further
                        // events.
                        if (!emitter.isDisposed()) {
                            emitter.onNext(progressHolder);
                            emitter.onComplete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        emitter.a(e);
                    }
                })
                .c(b_2.b()).a(b_2.b());

    }

    public static i0 createPlayer(Context context) {
        com.google.android.exoplayer2.r0.a_2.a_3 factory =
                new com.google.android.exoplayer2.r0.a_2.a_3(bandwidthMeter);

        i0 player = k.a(context, new com.google.android.exoplayer2.r0.c_2(factory));
        player.a(true);
        return player;
    }
}
