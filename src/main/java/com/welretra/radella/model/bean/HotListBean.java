/*
 * Wraps a response listing post activities, each pairing an activity type with the identity that
 * performed it.
 */
package com.welretra.radella.model.bean;

import java.util.List;

public class HotListBean  {

    private _embedded _embedded;

    public _embedded get_embedded() {
        return _embedded;
    }

    public void set_embedded(_embedded _embedded) {
        this._embedded = _embedded;
    }


    /**
     * Inner class, so each PostActivity belongs to an enclosing HotListBean instance.
     */
    public class PostActivity {
        private OperateRecordBean.PostActivityType type;
        private UserInfoBean identity;

        public void setType(OperateRecordBean.PostActivityType type) {
            this.type = type;
        }

        public OperateRecordBean.PostActivityType getType() {
            return type;
        }

        public UserInfoBean getIdentity() {
            return identity;
        }

        public void setIdentity(UserInfoBean identity) {
            this.identity = identity;
        }

        /**
         * Delegates to the type, so type must be set before this is called.
         */
        public String getReason() {
            return type.getReason();
        }
    }

    public class _embedded {
        private List<PostActivity> postActivities;

        /**
         * Despite the name, returns the postActivities list; setComments replaces that same list.
         */
        public List<PostActivity> getComments() {
            return postActivities;
        }

        public void setComments(List<PostActivity> getPostActivities) {
            this.postActivities = getPostActivities;
        }
    }

}
