package com.welretra.radella.model.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend requests per identity (kept for the app's run): a push records that a user requested
 * (STATUS_REQUESTED) or accepted (STATUS_ACCEPTED) a friendship with one of the account's
 * identities; the records not read yet are the contacts badge's count.
 */
public class ContactStatusHelper {
    public static final int STATUS_REQUESTED = 1;
    public static final int STATUS_ACCEPTED = 2;
    /** The record type of friends (the friend lists' rows). */
    public static final int FRIEND_TYPE = 1;

    private static class Record {
        final String identityId;
        final String userId;
        int status;
        long time;
        boolean read;

        Record(String identityId, String userId) {
            this.identityId = identityId;
            this.userId = userId;
        }
    }

    private static final List<Record> records = new ArrayList<>();

    private static Record find(String identityId, String userId) {
        for (Record record : records) {
            if (record.identityId.equals(identityId) && record.userId.equals(userId)) {
                return record;
            }
        }
        return null;
    }

    /** identityId: the account's identity; userId: the other user. The record is unread again. */
    public static synchronized void saveStatus(String identityId, String userId, int status) {
        if (identityId == null || userId == null) {
            return;
        }
        Record record = find(identityId, userId);
        if (record == null) {
            record = new Record(identityId, userId);
            records.add(record);
        }
        record.status = status;
        record.time = System.currentTimeMillis();
        record.read = false;
    }

    public static synchronized long countUnread(String identityId) {
        return countSince(identityId, 0);
    }

    public static long getUnreadCount(String identityId) {
        return countUnread(identityId);
    }

    /** The unread records of the identity changed at or after time (ms). */
    public static synchronized long countSince(String identityId, long time) {
        long count = 0;
        for (Record record : records) {
            if (record.identityId.equals(identityId) && !record.read && record.time >= time) {
                count++;
            }
        }
        return count;
    }

    /** Whether the identity's record of this user was read; null when there is none. */
    public static synchronized Boolean isRead(String identityId, String userId, int type) {
        Record record = find(identityId, userId);
        return record == null ? null : record.read;
    }

    public static synchronized void markRead(String identityId, String userId) {
        Record record = find(identityId, userId);
        if (record != null) {
            record.read = true;
        }
    }
}
