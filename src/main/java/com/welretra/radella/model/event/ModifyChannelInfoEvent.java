/*
 * Wraps the ChannelDetailBean.ChannelResultBean given to the constructor. getModify returns that
 * same reference, so later changes to the bean show through.
 */
package com.welretra.radella.model.event;

import com.welretra.radella.model.bean.ChannelDetailBean;

public class ModifyChannelInfoEvent {
    private ChannelDetailBean.ChannelResultBean modify;

    public ModifyChannelInfoEvent(ChannelDetailBean.ChannelResultBean modify) {
        this.modify = modify;
    }

    public ChannelDetailBean.ChannelResultBean getModify() {
        return modify;
    }
}
