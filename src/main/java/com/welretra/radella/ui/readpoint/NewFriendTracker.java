package com.welretra.radella.ui.readpoint;

import java.util.HashSet;
import java.util.Set;

/**
 * Read points of the identities' friend news: an identity with news (track / markIdentityReadPoint)
 * keeps its point until it is looked at (clearIdentityReadPoint); the mine tab shows a point while
 * another identity has news, until the mine tab is selected.
 */
public class NewFriendTracker {
    private static final Set<String> identities = new HashSet<>();
    private static boolean minePoint;

    public static synchronized void track(String identityId) {
        markIdentityReadPoint(identityId);
    }

    public static synchronized void markIdentityReadPoint(String identityId) {
        if (identityId != null) {
            identities.add(identityId);
        }
    }

    public static synchronized boolean hasIdentityReadPoint(String identityId) {
        return identities.contains(identityId);
    }

    public static synchronized void clearIdentityReadPoint(String identityId) {
        identities.remove(identityId);
    }

    public static synchronized void markMineReadPoint() {
        minePoint = true;
    }

    public static synchronized boolean hasMineReadPoint() {
        return minePoint;
    }

    public static synchronized void onMineTabSelected() {
        minePoint = false;
    }

    public static synchronized void onMessageTabSelected() {
    }

    public static synchronized void onContactsTabSelected() {
    }

    static synchronized void clear() {
        identities.clear();
        minePoint = false;
    }
}
