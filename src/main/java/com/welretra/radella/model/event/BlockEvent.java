/*
 * Mutable pair of a BlockedUser object and a boolean flag. The BlockedUser sits in blockedUserId,
 * which holds the whole object rather than an id. The two fields default to null and false until
 * their setters run.
 */
package com.welretra.radella.model.event;

import com.welretra.radella.model.data.BlockedUser;

public class BlockEvent {
    private BlockedUser blockedUserId;
    private boolean isBlock;

    public BlockedUser getBlockedUserId() {
        return blockedUserId;
    }

    public void setBlockedUserId(BlockedUser blockedUserId) {
        this.blockedUserId = blockedUserId;
    }

    public boolean isBlock() {
        return isBlock;
    }

    public void setBlock(boolean block) {
        isBlock = block;
    }
}
