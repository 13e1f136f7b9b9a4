/*
 * Request that starts a live broadcast or takes it offline for a live id, with type set to
 * StartLIVE or OFFLINE and a notice text.
 */
package com.sytavik.welretra.protocol.model;

public class StartLiveParam {

    public static final int StartLIVE = 0;
    public static final int OFFLINE = 1;

    public long liveid;
    public String noticecontent;
    /**
     * int    0：开始直播，1：下线
     */
    public int type;

}
