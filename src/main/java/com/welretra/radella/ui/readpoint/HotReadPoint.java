package com.welretra.radella.ui.readpoint;

import java.util.HashMap;
import java.util.Map;

/**
 * The hot badge of each identity: pushes add points (update), the current identity's count shows
 * on the hot menu item while hot notices are enabled, and opening the hot screen resets it.
 */
public class HotReadPoint {
    private static final Map<String, Integer> counts = new HashMap<>();
    private static String currentIdentityId;
    private static boolean enabled = true;

    /** The identity whose count getCount() gives (AppInitializer.init sets it). */
    public static synchronized void setCurrentIdentity(String identityId) {
        currentIdentityId = identityId;
    }

    public static synchronized void update(String identityId, int count) {
        Integer old = counts.get(identityId);
        counts.put(identityId, (old == null ? 0 : old) + count);
    }

    public static synchronized int getCount() {
        Integer count = counts.get(currentIdentityId);
        return count == null ? 0 : count;
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }

    public static synchronized void setEnabled(boolean on) {
        enabled = on;
    }

    public static synchronized void reset() {
        counts.remove(currentIdentityId);
    }

    static synchronized void clear() {
        counts.clear();
    }
}
