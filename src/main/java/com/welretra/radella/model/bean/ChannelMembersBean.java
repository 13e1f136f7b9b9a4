/*
 * Wraps a list of UserInfoBean identities in a nested _embedded object; as a BasicBean it also
 * carries a _links self reference.
 */
package com.welretra.radella.model.bean;

import java.util.List;

public class ChannelMembersBean extends BasicBean {

    private _embedded _embedded;

    public _embedded get_embedded() {
        return _embedded;
    }

    public void set_embedded(_embedded _embedded) {
        this._embedded = _embedded;
    }


    public class _embedded {
        private List<UserInfoBean> identities;

        public List<UserInfoBean> getIdentities() {
            return identities;
        }

        public void setIdentities(List<UserInfoBean> identities) {
            this.identities = identities;
        }

    }
}
