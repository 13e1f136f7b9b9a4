package com.welretra.radella.model.request;

import java.util.List;

/** The phone numbers of the device's contacts, with the country code they are dialled in. */
public class UploadContacts {
    private String countryCode;
    private List<String> contacts;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public List<String> getContacts() {
        return contacts;
    }

    public void setContacts(List<String> contacts) {
        this.contacts = contacts;
    }
}
