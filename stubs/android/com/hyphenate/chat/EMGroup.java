// Stand-in for the IM SDK's EMGroup (the real SDK is not served).
package com.hyphenate.chat;

public class EMGroup {
    private final String groupId;
    private String groupName;

    EMGroup(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
