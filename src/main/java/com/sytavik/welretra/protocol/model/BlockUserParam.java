/*
 * A target user plus a type, filled in together by the two static factories.
 */
package com.sytavik.welretra.protocol.model;

public class BlockUserParam {
    public long targetuserid;
    public int type;

    public static BlockUserParam blockUser(long userid) {
        BlockUserParam param = new BlockUserParam();
        param.targetuserid = userid;
        param.type = 1;
        return param;
    }

    public static BlockUserParam unblockUser(long userid) {
        BlockUserParam param = new BlockUserParam();
        param.targetuserid = userid;
        // Same shape as blockUser; only type differs, -1 here against 1 there.
        param.type = -1;
        return param;
    }
}
