/*
 * Request that renames a live room and also sets its block and its country, each given as both an
 * id and a name.
 */
package com.sytavik.welretra.protocol.model;

public class UpdateLiveRoomNameParam {

    /**
     * 直播间id
     */
    public long liveid;
    /**
     * 直播间名字
     */
    public String liveroomname;
    /**
     * 块id
     */
    public long blockid;
    /**
     * 块名字
     */
    public String block;
    /**
     * 国id
     */
    public long countryid;
    /**
     * 国名字
     */
    public String country;

}
