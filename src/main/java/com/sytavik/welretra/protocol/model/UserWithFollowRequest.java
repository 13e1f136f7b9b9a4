/*
 * Adds a private flag and a follow-request status to UserWithQuickView; applystatus 1 reads as
 * applied, 0 as on request, and setApplied sets it to 1.
 */
package com.sytavik.welretra.protocol.model;

public class UserWithFollowRequest extends UserWithQuickView {

    public boolean isprivate;

    public int applystatus;

    public boolean isApplied() {
        return applystatus == 1;
    }

    public boolean isOnRequest() {
        return applystatus == 0;
    }

    public void setApplied() {
        applystatus = 1;
    }

}
