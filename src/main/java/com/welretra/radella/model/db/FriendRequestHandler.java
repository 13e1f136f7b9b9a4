package com.welretra.radella.model.db;

import com.welretra.radella.ui.readpoint.NewFriendTracker;

/**
 * Friend requests that a push announces: a request to one of the user's identities (targetId), or
 * an accepted one, is friend news of that identity until it is looked at (NewFriendTracker).
 */
public final class FriendRequestHandler {
    private FriendRequestHandler() {
    }

    public static void addRequest(String targetId, String sourceId) {
        NewFriendTracker.track(targetId);
    }

    public static void acceptRequest(String targetId, String sourceId) {
        NewFriendTracker.track(targetId);
    }
}
