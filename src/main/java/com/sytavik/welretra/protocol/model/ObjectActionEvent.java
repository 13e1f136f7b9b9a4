/*
 * Creates small event objects that pair an object id with a type code, through three factories,
 * because the constructor is private.
 */
package com.sytavik.welretra.protocol.model;

public class ObjectActionEvent {
    private static int GAME_TYPE = 0;
    private static int BLOCK_POST_TYPE = 1;
    private static int IM_AUTO_MATCH_TYPE = 2;

    private ObjectActionEvent() {}

    public long objectid;
    /**
     * Starts at the game code 0, which gameEvent also sets explicitly.
     */
    public int type = GAME_TYPE;

    public static ObjectActionEvent blockPostEvent(long postId) {
        ObjectActionEvent param = new ObjectActionEvent();
        param.objectid = postId;
        param.type = BLOCK_POST_TYPE;
        return param;
    }

    public String objectextend;

    public static ObjectActionEvent gameEvent(long postId) {
        ObjectActionEvent param = new ObjectActionEvent();
        param.objectid = postId;
        param.type = GAME_TYPE;
        return param;
    }

    /**
     * Stores the online time in objectid, so for this type objectid holds a time rather than an
     * object id.
     */
    public static ObjectActionEvent imAutoMatchEvent(long onlineTime) {
        ObjectActionEvent param = new ObjectActionEvent();
        param.objectid = onlineTime;
        param.type = IM_AUTO_MATCH_TYPE;
        return param;
    }

}
