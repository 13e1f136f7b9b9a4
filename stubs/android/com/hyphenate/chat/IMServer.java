// Part of the IM SDK stand-in (the real SDK and its server are not served): the IM server, kept in
// memory in this process. It holds messages for users who are not signed in on this client, the
// push settings and tokens, and hands the waiting messages over when their user signs in.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class IMServer {
    private static final Map<String, List<EMMessage>> mailboxes = new HashMap<>();
    private static final Map<String, String> pushTokens = new HashMap<>();
    private static final Map<String, String> pushNicknames = new HashMap<>();
    private static final Map<String, Set<String>> silentGroups = new HashMap<>();

    private IMServer() {
    }

    static synchronized void post(String user, EMMessage message) {
        List<EMMessage> box = mailboxes.get(user);
        if (box == null) {
            box = new ArrayList<>();
            mailboxes.put(user, box);
        }
        box.add(message);
    }

    static synchronized List<EMMessage> take(String user) {
        List<EMMessage> box = mailboxes.remove(user);
        return box != null ? box : new ArrayList<EMMessage>();
    }

    static synchronized void setPushToken(String user, String token) {
        pushTokens.put(user, token);
    }

    static synchronized String pushToken(String user) {
        return pushTokens.get(user);
    }

    static synchronized void setPushNickname(String user, String nickname) {
        pushNicknames.put(user, nickname);
    }

    static synchronized String pushNickname(String user) {
        return pushNicknames.get(user);
    }

    static synchronized void setGroupsSilent(String user, List<String> groupIds, boolean silent) {
        Set<String> groups = silentGroups.get(user);
        if (groups == null) {
            groups = new HashSet<>();
            silentGroups.put(user, groups);
        }
        if (silent) {
            groups.addAll(groupIds);
        } else {
            groups.removeAll(groupIds);
        }
    }

    static synchronized Set<String> silentGroups(String user) {
        Set<String> groups = silentGroups.get(user);
        return groups != null ? new HashSet<>(groups) : new HashSet<String>();
    }
}
