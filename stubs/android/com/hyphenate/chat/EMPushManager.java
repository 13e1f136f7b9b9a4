// Stand-in for the IM SDK's EMPushManager (the real SDK is not served): the signed-in user's push
// settings, kept on the in-memory IMServer.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public class EMPushManager {
    private final EMClient client;

    EMPushManager(EMClient client) {
        this.client = client;
    }

    public boolean updatePushNickname(String nickname) {
        String user = client.getCurrentUser();
        if (user == null || nickname == null) {
            return false;
        }
        // Stored at once with no network request, unlike the SDK; true only means a user was
        // signed in.
        IMServer.setPushNickname(user, nickname);
        return true;
    }

    public void updatePushServiceForGroup(List<String> groupIds, boolean noPush) throws HyphenateException {
        String user = client.getCurrentUser();
        if (user == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        IMServer.setGroupsSilent(user, groupIds, noPush);
    }

    public List<String> getNoPushGroups() {
        String user = client.getCurrentUser();
        return user == null ? new ArrayList<String>() : new ArrayList<>(IMServer.silentGroups(user));
    }
}
