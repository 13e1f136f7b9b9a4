/*
 * Carries a single phone number fixed at construction; with no setter, it cannot change.
 */
package com.welretra.radella.model.event;

public class ChangePasswordEvent {
    private String phoneNumber;

    public ChangePasswordEvent(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
