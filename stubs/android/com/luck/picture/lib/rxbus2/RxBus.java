// Stand-in for PictureSelector 2.2 (com.luck.picture.lib; that version is not served), under the
// names the app calls: the selector's event bus, which keeps its registered subscribers.
package com.luck.picture.lib.rxbus2;

import java.util.ArrayList;
import java.util.List;

public final class RxBus {
    private static final RxBus DEFAULT = new RxBus();
    private final List<Object> subscribers = new ArrayList<>();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
