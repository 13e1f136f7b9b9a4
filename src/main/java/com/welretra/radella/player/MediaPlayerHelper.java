/*
 * Static helpers that build ExoPlayer players and media sources over one shared on-disk cache,
 * plus small utilities for H.265 URLs and a stored H.265 setting. createMediaSource picks a DASH,
 * SmoothStreaming, HLS or progressive source from the content type and gives it a cache-backed
 * data source factory whose network layer is an OkHttp factory. getCache lazily opens the single
 * SimpleCache that createDataSourceFactory, precacheUrl and preloadVideo all use, so every read
 * and write lands in the same directory. precacheUrl and preloadVideo do their work on RxJava's io
 * scheduler rather than the calling thread.
 */
package com.welretra.radella.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import app.locale.UrlHelper;
import app.net.converter.HttpClients;
import app.network.api.ApiSchedulers;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheUtil;
import com.google.android.exoplayer2.util.Util;
import com.sytavik.welretra.repository.PreferenceStore;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaPlayerHelper {
    /**
     * One meter shared by every player from createPlayer, so its estimates drive adaptive track
     * selection for all of them.
     */
    private static final com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
            bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
    /**
     * Passed as the maximum size of one cache file, so a long stream is stored as several files of
     * at most 5 MiB each.
     */
    private static final long SEGMENT_SIZE_BYTES = 5 * 1024 * 1024;
    /**
     * Total cache budget; past 52,428,800 bytes the least recently used content is evicted first.
     */
    private static final long CACHE_SIZE_BYTES = 50 * 1024 * 1024;

    /**
     * Created on first use by getCache and kept for the life of the process; guarded by that
     * method's class lock.
     */
    private static Cache cache = null;

    private MediaPlayerHelper() {
    }

    // Builds a media source for the uri, typed by the given extension or else by the uri.
    public static MediaSource createMediaSource(
            Context context,
            Uri uri,
            TransferListener transferListener,
            @androidx.annotation.Nullable String overrideExtension,
            @androidx.annotation.Nullable
                    Handler eventHandler,
            @androidx.annotation.Nullable
                    MediaSourceEventListener eventListener) {
        // This factory carries the transfer listener, so media data reaches it; manifest loads for
        // DASH and SmoothStreaming use a second factory built with a null listener.
        DataSource.Factory dataSourceFactory = createDataSourceFactory(context, transferListener);
        int type;
        // An override lets a URL without a telling suffix be typed, e.g. "m3u8" becomes ".m3u8"
        // and is inferred as HLS.
        if (TextUtils.isEmpty(overrideExtension)) {
            type = Util.inferContentType(uri);
        } else {
            type = Util.inferContentType("." + overrideExtension);
        }
        // The cases follow ExoPlayer's content type constants: 0 DASH, 1 SmoothStreaming, 2 HLS, 3
        // other, which is handled by extractors as a plain file.
        switch (type) {
            case 0:
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(dataSourceFactory),
                        createDataSourceFactory(context, null))
                        .createMediaSource(uri, eventHandler, eventListener);
            case 1:
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(dataSourceFactory),
                        createDataSourceFactory(context, null))
                        .createMediaSource(uri, eventHandler, eventListener);
            case 2:
                return new com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri, eventHandler, eventListener);
            case 3:
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri, eventHandler, eventListener);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Synchronized so that concurrent first calls from the main thread and io workers create only
     * one cache for the directory.
     */
    private static synchronized Cache getCache(Context context) {
        if (null == cache) {
            // Lives under the app's cache directory, which the system may clear when storage runs
            // low.
            File file = new File(context.getApplicationContext().getCacheDir(), "exo");
            cache = new com.google.android.exoplayer2.upstream.cache.SimpleCache(file,
                    new com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor(CACHE_SIZE_BYTES));
        }
        return cache;
    }

    /**
     * The caller in VideoPlaybackTracker treats only 0 as off, so the -1 fallback and any other
     * value leave H.265 on.
     */
    public static long getHevcConfig(Context context) {
        return PreferenceStore.getLong(
                context.getApplicationContext(), Long.MAX_VALUE, "common_config", "video_hevc", -1L);
    }

    /**
     * Runs on an io thread and removes whatever the cache holds under the key of the resolved URL;
     * the result and any error go to empty consumers.
     */
    public static void precacheUrl(Context context, String url) {
        Observable.fromCallable((Callable<Object>) () -> {
                    try {
                        // Failures from URL resolution or the cache are swallowed, so this
                        // fire-and-forget call never surfaces an error.
                        CacheUtil.remove(getCache(context.getApplicationContext()),
                                CacheUtil.generateKey(Uri.parse(UrlHelper.resolveUrl(url))));
                    } catch (Exception e) {

                    }
                    // RxJava 2 rejects a null result from a callable, so a non-null placeholder is
                    // returned.
                    return ApiSchedulers.EMPTY;
                }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }

    /**
     * Inserts "h265_" before the last path segment, e.g. "v/a/b.mp4" becomes "v/a/h265_b.mp4";
     * null, a URL with no slash, or one already containing "h265_" anywhere comes back unchanged.
     */
    public static String toH265Url(String url) {
        try {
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

    /**
     * Writes the key getHevcConfig reads; storing 0 makes trackers stop choosing H.265 URLs.
     */
    public static void setHevcConfig(Context context, long value) {
        PreferenceStore.putLong(context.getApplicationContext(), Long.MAX_VALUE, "common_config", "video_hevc", value);
    }

    /**
     * When a listener is given, it is told about every transfer on the HTTP sources this factory
     * creates.
     */
    private static HttpDataSource.Factory createHttpDataSourceFactory(
            Context context, @androidx.annotation.Nullable TransferListener bandwidthMeter) {
        String userAgent = Util.getUserAgent(context, "com.example.player");
        return new com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory(HttpClients.getShortClient(), userAgent, bandwidthMeter);
    }

    /**
     * Reads are served from the shared cache first and fall back to HTTP, with fetched data
     * written into the cache.
     */
    private static DataSource.Factory createDataSourceFactory(Context context, @androidx.annotation.Nullable TransferListener bandwidthMeter) {
        return new CacheDataSourceFactory(
                getCache(context),
                createHttpDataSourceFactory(context, bandwidthMeter),
                3,
                SEGMENT_SIZE_BYTES);
    }

    /**
     * Downloads and caches only the first 102,400 bytes of the resolved URL, so later playback can
     * start from disk; setting cancelFlag to true lets the caller stop early.
     */
    public static Observable<CacheUtil.CachingCounters> preloadVideo(Context context, String url, AtomicBoolean cancelFlag) {
        return Observable.create((ObservableOnSubscribe<CacheUtil.CachingCounters>) emitter -> {
                    try {
                        CacheUtil.CachingCounters progressHolder = new CacheUtil.CachingCounters();
                // Uses a plain HTTP source with no transfer listener, so preloading feeds no
                // bandwidth estimate.
                CacheUtil.cache(new com.google.android.exoplayer2.upstream.DataSpec(Uri.parse(UrlHelper.resolveUrl(url)), 0, 1024 * 100, null),
                                getCache(context.getApplicationContext()),
                                createHttpDataSourceFactory(context, null).createDataSource(),
                                progressHolder, cancelFlag);
                        // The counters are emitted once and the stream completes, skipped if the
                        // subscriber has already disposed.
                        if (!emitter.isDisposed()) {
                            emitter.onNext(progressHolder);
                            emitter.onComplete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        emitter.onError(e);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io());

    }

    public static SimpleExoPlayer createPlayer(Context context) {
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory factory =
                new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);

        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(context, new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(factory));
        // Playback begins as soon as a source is prepared and enough is buffered.
        player.setPlayWhenReady(true);
        return player;
    }
}
