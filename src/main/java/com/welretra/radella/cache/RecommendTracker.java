package com.welretra.radella.cache;

/**
 * When the recommended feed logs its "finished" event: once for each recommendation id list that
 * ran out of date, on the first page resolved after that.
 */
final class RecommendTracker {
    private static boolean idListExpired;

    private RecommendTracker() {
    }

    static synchronized void onIdListExpired() {
        idListExpired = true;
    }

    static synchronized boolean shouldTrackFinished() {
        boolean track = idListExpired;
        idListExpired = false;
        return track;
    }
}
