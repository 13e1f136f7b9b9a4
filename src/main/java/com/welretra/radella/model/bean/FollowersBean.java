/*
 * Wraps a response whose _embedded part lists relationships as UserInfoOtherBean entries.
 */
package com.welretra.radella.model.bean;

import java.util.List;

public class FollowersBean {


    private _embedded _embedded;

    /**
     * Unlike Feeds, there is no lazy default here, so this returns null until set.
     */
    public _embedded get_embedded() {
        return _embedded;
    }

    public void set_embedded(_embedded _embedded) {
        this._embedded = _embedded;
    }

    public class _embedded {
        private List<UserInfoOtherBean> relationships;

        public List<UserInfoOtherBean> getRelationships() {
            return relationships;
        }

        public void setRelationships(List<UserInfoOtherBean> relationships) {
            this.relationships = relationships;
        }
    }


}
