// Stand-in for Google Analytics' Tracker (play-services-analytics, not served): sent hits are kept
// in memory.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> hits = new ArrayList<>();

    public synchronized void send(Map<String, String> params) {
        hits.add(new HashMap<>(params));
    }
}
