/*
 * Holds a single blockRecommend flag, set through the constructor because no no-argument
 * constructor is declared.
 */
package com.welretra.radella.model.bean;

public class ChannelDelBean {

    private boolean blockRecommend=false;

    public ChannelDelBean(boolean blockRecommend) {
        this.blockRecommend = blockRecommend;
    }

    public boolean isBlockRecommend() {
        return blockRecommend;
    }

    public void setBlockRecommend(boolean blockRecommend) {
        this.blockRecommend = blockRecommend;

    }

}
