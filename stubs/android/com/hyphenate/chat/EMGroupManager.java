// Stand-in for the IM SDK's EMGroupManager (the real SDK is not served): the groups known to the
// client and the listeners for group changes.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    private final Map<String, EMGroup> groups = new HashMap<>();
    private final List<EMGroupChangeListener> listeners = new ArrayList<>();

    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public synchronized List<EMGroup> getAllGroups() {
        return new ArrayList<>(groups.values());
    }

    /** The groups of this stand-in live only in memory, so they are all loaded already. */
    public void loadAllGroups() {
    }

    /** The server's notice that a group is gone for this user: destroyed, or the user removed from it. */
    public void groupGone(String groupId, String groupName, boolean destroyed) {
        List<EMGroupChangeListener> current;
        synchronized (this) {
            groups.remove(groupId);
            current = new ArrayList<>(listeners);
        }
        for (EMGroupChangeListener listener : current) {
            if (destroyed) {
                listener.onGroupDestroyed(groupId, groupName);
            } else {
                listener.onUserRemoved(groupId, groupName);
            }
        }
    }

    public synchronized void addGroupChangeListener(EMGroupChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }
}
