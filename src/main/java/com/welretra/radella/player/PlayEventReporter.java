/*
 * Sends one-time play milestone events for a video (start, quarter, half, 90 percent) to the
 * server, and records which ones succeeded in a local table keyed by the video URL. The
 * constructor starts an asynchronous load of the saved flags, and report ignores every call until
 * that load sets loaded. sentFlags marks milestones that are done or in flight, so the same
 * milestone isn't sent twice at once. savedFlags only gains a bit once the server answers, and
 * then the record is inserted or updated. A failed request clears the in-flight bit so a later
 * report can retry.
 */
package com.welretra.radella.player;

import android.content.Context;

import app.network.api.ApiClient;
import app.network.api.ApiSchedulers;

import com.sytavik.welretra.db.VideoPlayEntity;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.AnalyticsApiKt;
import com.sytavik.welretra.protocol.model.PostEventParam;
import com.welretra.radella.cache.DbManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Reports video play stats.
 */
class PlayEventReporter {

    // Each event can only be reported once.
    public static final int FLAG_START = 1;

    // Each event can only be reported once.
    public static final int FLAG_QUARTER = 1 << 1;

    // Each event can only be reported once.
    public static final int FLAG_HALF = 1 << 2;

    // Each event can only be reported once.
    public static final int FLAG_PERCENT_90 = 1 << 3;

    private final String url;

    private final long targetPostId;

    private final long targetUserId;

    /**
     * Bits already sent or in flight; starts as a copy of savedFlags once the load finishes.
     */
    private int sentFlags;

    /**
     * Bits the server confirmed; this is the value written to the database.
     */
    private int savedFlags;

    /**
     * Written on the database task and read in report, hence volatile.
     */
    volatile boolean loaded = false;

    /**
     * True when no row exists for the URL; the first save inserts and flips this to false, so
     * later saves update.
     */
    boolean isNew = false;

    public PlayEventReporter(String url, long targetPostId, long targetUserId) {
        this.url = url;
        this.targetPostId = targetPostId;
        this.targetUserId = targetUserId;
        loadRecord();
    }

    /**
     * Runs inside the synchronized block in onNext, so savedFlags and isNew are read consistently.
     */
    private void saveRecord() {
        VideoPlayEntity videoPlayEntity = new VideoPlayEntity();
        videoPlayEntity.stringurl = url;
        videoPlayEntity.flags = savedFlags;
        if (isNew) {
            isNew = false;
            DbManager.getCommonDb().videoPlayDao().insert(videoPlayEntity);
        } else {
            DbManager.getCommonDb().videoPlayDao().update(videoPlayEntity);
        }
    }

    private void loadRecord() {
        DbManager.runTask(() -> {
            List<VideoPlayEntity> videoPlayEntities = DbManager.getCommonDb().videoPlayDao().queryByUrl(url);
            isNew = videoPlayEntities == null || videoPlayEntities.isEmpty();
            if (!isNew) {
                // Only the first matching row's flags are used.
                savedFlags = videoPlayEntities.get(0).flags;
            }
            sentFlags = savedFlags;
            loaded = true;
        }, false);
    }

    /**
     * Example: itemFlag FLAG_HALF (4) with savedFlags 1 and sentFlags 3 finds bit 4 clear in both,
     * so the event is sent and sentFlags becomes 7. Any value other than the four single flags
     * maps to event type 0 and is ignored.
     */
    public synchronized void report(Context context, int itemFlag) {
        if (!loaded) {
            return;
        }
        int eventType = eventTypeFor(itemFlag);
        boolean sendEvent = eventType != 0 && isFlagClear(savedFlags, itemFlag) && isFlagClear(sentFlags, itemFlag);
        if (sendEvent) {
            // Marked before the request, so a repeat call for this milestone during the request is
            // rejected.
            sentFlags |= itemFlag;
            PostEventParam param = new PostEventParam();
            param.eventtype = eventType;
            param.targetpostid = targetPostId;
            param.targetuserid = targetUserId;

            // These local analytics calls fire when the request is sent, not when it succeeds, and
            // only for the start and 90 percent milestones.
            if (itemFlag == FLAG_START) {
                AnalyticsApiKt.playVideo(context, targetPostId);
            }
            if (itemFlag == FLAG_PERCENT_90) {
                AnalyticsApiKt.playVideo90Percent(context, targetPostId);
            }

            // The request runs on the io scheduler, and its callbacks lock the reporter before
            // touching the flags.
            ApiClient.getService().sendPostEvent(param).subscribeOn(Schedulers.io()).subscribe(new Observer<MResponse<ApiSchedulers>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(MResponse<ApiSchedulers> response) {
                    synchronized (PlayEventReporter.this) {
                        savedFlags |= itemFlag;
                        saveRecord();
                        clearPending();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    clearPending();
                }

                @Override
                public void onComplete() {

                }

                private void clearPending() {
                    synchronized (PlayEventReporter.this) {
                        sentFlags &= ~itemFlag;
                    }
                }
            });
        }
    }

    /**
     * Maps each single milestone flag to its server event type; anything else yields 0, which
     * report treats as unsendable.
     */
    private int eventTypeFor(int itemFlag) {
        int eventType = 0;
        switch (itemFlag) {
            case PlayEventReporter.FLAG_START:
                eventType = 30;
                break;
            case PlayEventReporter.FLAG_QUARTER:
                eventType = 31;
                break;
            case PlayEventReporter.FLAG_HALF:
                eventType = 32;
                break;
            case PlayEventReporter.FLAG_PERCENT_90:
                eventType = 33;
                break;
        }
        return eventType;
    }

    private boolean isFlagClear(int flags, int targetFlag) {
        return (flags & targetFlag) == 0;
    }

}
