package com.welretra.radella.model.db;

/**
 * Friend requests that reach one of the account's identities by a silent push (types 12 and 13):
 * a user asks for the friendship, or accepts it; kept as that identity's contact status.
 */
public class FriendRequestHandler {
    public static void addRequest(String identityId, String userId) {
        ContactStatusHelper.saveStatus(identityId, userId, ContactStatusHelper.STATUS_REQUESTED);
    }

    public static void acceptRequest(String identityId, String userId) {
        ContactStatusHelper.saveStatus(identityId, userId, ContactStatusHelper.STATUS_ACCEPTED);
    }
}
