/*
 * Wraps a specialtopicid, the id field SpecialTopic also carries, zero until set.
 */
package com.sytavik.welretra.protocol.model;

public class SpecialTopicParam {
    public long specialtopicid;

    public SpecialTopicParam() {
    }

    public SpecialTopicParam(long specialtopicid) {
        this.specialtopicid = specialtopicid;
    }
}
