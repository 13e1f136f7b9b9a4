package com.welretra.radella.cache;

/**
 * Tracks the recommended id list's expiry: the first page resolved from the network after the
 * list expired is reported as a finished recommendation, once.
 */
class RecommendTracker {
    private static boolean expired;

    static synchronized void onIdListExpired() {
        expired = true;
    }

    static synchronized boolean shouldTrackFinished() {
        boolean track = expired;
        expired = false;
        return track;
    }
}
