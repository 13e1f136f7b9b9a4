/*
 * Immutable holder for one phone number string, set once by the constructor.
 */
package com.welretra.radella.model.event;

public class ChangeMobileNumberEvent {
    private String phoneNumber;

    public ChangeMobileNumberEvent(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
