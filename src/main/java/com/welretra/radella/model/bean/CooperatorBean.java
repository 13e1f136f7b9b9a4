package com.welretra.radella.model.bean;

/** The partner (cooperator) a user came from, and the facility id it gave the device. */
public class CooperatorBean {
    private String facilityId;
    /** What the partner's link opens (utils.OperateTypes: a channel, a post) and its id. */
    private String operateType;
    private String operateId;

    public String getFacilityId() {
        return facilityId;
    }

    public String getOperateType() {
        return operateType;
    }

    public String getOperateId() {
        return operateId;
    }
}
