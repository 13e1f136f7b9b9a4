// Stand-in for the IM SDK's EMGroupChangeListener (the real SDK is not served).
package com.hyphenate;

public interface EMGroupChangeListener {
    void onUserRemoved(String groupId, String groupName);

    void onGroupDestroyed(String groupId, String groupName);
}
