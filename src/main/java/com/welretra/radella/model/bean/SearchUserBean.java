package com.welretra.radella.model.bean;

import java.util.List;

/**
 * Wraps a list of UserInfoOtherBean relationships in an inner _embedded holder; get_embedded
 * returns the field as it is, so it is null until set_embedded runs, and creating the holder needs
 * an enclosing SearchUserBean.
 */
public class SearchUserBean {
    private _embedded _embedded;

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
