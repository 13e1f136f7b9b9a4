/*
 * Page data for a voice live room: anchor info, connected users, lottery id and state, a
 * userreportsecond value, a token and a theme URL.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class VoiceLivePageInfo {

    public LiveRoomAnchorInfo liveinfo;

    public List<ConnectedUserInfo> connectlist;

    public long lotteryid;

    /**
     * 是否正在抽奖中
     */
    public boolean islottery;

    public int userreportsecond;

    public String token;

    public String themeurl;

}
