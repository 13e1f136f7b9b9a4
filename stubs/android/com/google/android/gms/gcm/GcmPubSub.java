// Stand-in for Google Play services' GcmPubSub (play-services-gcm, not served): topic
// subscriptions are kept in memory per token.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GcmPubSub {
    private static GcmPubSub instance;
    private final Map<String, Set<String>> topics = new HashMap<>();

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub();
        }
        return instance;
    }

    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (topic == null || !topic.startsWith("/topics/")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        if (registrationToken == null || registrationToken.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        // The subscription is only recorded in this process's memory, whereas Play services
        // register it with the GCM server over the network.
        topics.computeIfAbsent(registrationToken, k -> new HashSet<>()).add(topic);
    }

    public synchronized void unsubscribe(String registrationToken, String topic) {
        Set<String> set = topics.get(registrationToken);
        if (set != null) {
            set.remove(topic);
        }
    }

    public synchronized Set<String> getTopics(String registrationToken) {
        Set<String> set = topics.get(registrationToken);
        return set == null ? new HashSet<>() : new HashSet<>(set);
    }
}
