/*
 * Groups two independent result lists, identities as UserInfoOtherBean and channels as
 * ChannelDetailBean, with no link between entries of the two; either list is null until set.
 */
package com.welretra.radella.model.bean;

import java.util.List;

public class IdentitiesAndChannels {
    private List<UserInfoOtherBean> identities;
    private List<ChannelDetailBean> channels;

    public List<UserInfoOtherBean> getIdentities() {
        return identities;
    }

    public void setIdentities(List<UserInfoOtherBean> identities) {
        this.identities = identities;
    }

    public List<ChannelDetailBean> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelDetailBean> channels) {
        this.channels = channels;
    }
}
