/*
 * Plain holder for a purpose string and a mobile phone number. Both start null, and the setters
 * store their arguments unchanged.
 */
package com.welretra.radella.model.request;

public class SmsBean {
    private String purpose;

    private String mobilePhoneNumber;

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }
}
