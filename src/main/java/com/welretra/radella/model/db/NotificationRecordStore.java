package com.welretra.radella.model.db;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend notices of the app's run, newest last; a record of the same source and target
 * replaces the older one. The unread ones count on the contacts badge.
 */
public class NotificationRecordStore {
    private static final List<NotificationRecord> records = new ArrayList<>();

    public static synchronized void save(NotificationRecord record) {
        for (int i = 0; i < records.size(); i++) {
            NotificationRecord old = records.get(i);
            if (same(old.getSourceId(), record.getSourceId()) && same(old.getTargetId(), record.getTargetId())) {
                records.remove(i);
                break;
            }
        }
        records.add(record);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static synchronized long getUnreadCount() {
        long count = 0;
        for (NotificationRecord record : records) {
            if (!record.isRead()) {
                count++;
            }
        }
        return count;
    }

    /** The newest notice from this user, or null. */
    public static synchronized NotificationRecord findByUserId(String userId) {
        for (int i = records.size() - 1; i >= 0; i--) {
            if (same(records.get(i).getSourceId(), userId)) {
                return records.get(i);
            }
        }
        return null;
    }

    /** Marks every notice read (the new-friends page was seen). */
    public static synchronized void release() {
        for (NotificationRecord record : records) {
            record.setRead(true);
        }
    }
}
