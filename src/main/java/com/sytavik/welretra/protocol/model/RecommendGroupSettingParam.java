/*
 * Pairs a groupid with a recommendreason string; the empty constructor leaves the id zero and the
 * reason null, the other sets both.
 */
package com.sytavik.welretra.protocol.model;

public class RecommendGroupSettingParam {
    public long groupid;
    public String recommendreason;

    public RecommendGroupSettingParam() {
    }

    public RecommendGroupSettingParam(long groupid, String recommendreason) {
        this.groupid = groupid;
        this.recommendreason = recommendreason;
    }
}
