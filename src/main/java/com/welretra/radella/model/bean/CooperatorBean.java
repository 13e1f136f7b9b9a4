package com.welretra.radella.model.bean;

/** The partner (cooperator) a user came from, and the facility id it gave the device. */
public class CooperatorBean {
    private String facilityId;

    public String getFacilityId() {
        return facilityId;
    }
}
