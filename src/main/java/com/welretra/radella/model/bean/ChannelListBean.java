/*
 * Wraps a list of channels in a nested _embedded object; each entry is a
 * ChannelDetailBean.ChannelResultBean, the same type used for a single channel's detail.
 */
package com.welretra.radella.model.bean;

import java.util.List;

public class ChannelListBean  {

    private _embedded _embedded;



    public _embedded get_embedded() {
        return _embedded;
    }

    public void set_embedded(_embedded _embedded) {
        this._embedded = _embedded;
    }



    public class _embedded {
        private List<ChannelDetailBean.ChannelResultBean> channels;

        public List<ChannelDetailBean.ChannelResultBean> getChannels() {
            return channels;
        }

        public void setChannels(List<ChannelDetailBean.ChannelResultBean> channels) {
            this.channels = channels;
        }
    }

}
