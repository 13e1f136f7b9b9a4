/*
 * Topic summary whose JSON keys topicid, partakecount and topicname map to tid, hotValue and name.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class TopicInfo {

    @SerializedName("topicid")
    public long tid;
    /**
     * 当前有多少人参与
     */
    @SerializedName("partakecount")
    public long hotValue;
    /**
     * 话题名
     */
    @SerializedName("topicname")
    public String name;

    /**
     * Leaves tid at 0; hotValue holds the participant count, the same value as partakecount.
     */
    public TopicInfo(String name, long hotValue) {
        this.name = name;
        this.hotValue = hotValue;
    }

}
