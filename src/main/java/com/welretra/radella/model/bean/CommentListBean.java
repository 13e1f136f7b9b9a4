/*
 * Holds a list of comments in an _embedded wrapper, where each CommentBean carries its poster, the
 * user it replies to and any notifies. CommentBean.isOneself compares the poster's id with the
 * stored current user's id to tell whether the current user wrote the comment.
 */
package com.welretra.radella.model.bean;

import android.text.TextUtils;
import android.util.Log;

import com.welretra.radella.utils.PrefUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentListBean {

    private _embedded _embedded;




    public _embedded get_embedded() {
        return _embedded;
    }

    public void set_embedded(_embedded _embedded) {
        this._embedded = _embedded;
    }

    public class _embedded {
        private List<CommentBean> comments;

        public List<CommentBean> getComments() {
            return comments;
        }

        public void setComments(List<CommentBean> comments) {
            this.comments = comments;
        }


    }
    /**
     * Static and Serializable, so a single comment can exist and be serialized apart from the list
     * wrapper.
     */
    public static class CommentBean implements Serializable {
        private static final String TAG = "CommentBean";

        private String id;
        private String content;
        private long createdAt;
        private UserInfoBean poster;
        private UserInfoBean replyTo;
        private ArrayList<NotifyBean> notifies;
        /**
         * Written by isOneself or setOneself; isOneself only ever sets it to true, never back to
         * false.
         */
        private boolean oneself;

        public ArrayList<NotifyBean> getNotifies() {
            return notifies;
        }

        public void setNotifies(ArrayList<NotifyBean> notifies) {
            this.notifies = notifies;
        }


        public UserInfoBean getReplyTo() {
            return replyTo;
        }

        public void setReplyTo(UserInfoBean replyTo) {
            this.replyTo = replyTo;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
        }

        public UserInfoBean getPoster() {
            return poster;
        }

        public void setPoster(UserInfoBean poster) {
            this.poster = poster;
        }

        public boolean isOneself() {
            // Both ids start null and stay null when the stored user info or the poster is
            // missing.
            String curUserId=null;
            if (PrefUtils.getUserInfo()!=null) {
                curUserId = PrefUtils.getUserInfo().getId();
            }
            String posterId=null;
            if (poster!=null) {
                posterId = poster.getId();
            }
            // TextUtils.isEmpty covers null and empty strings, so equals is reached only with two
            // non-empty ids. Example: current "u1" and poster "u1" sets oneself; poster "u2"
            // leaves the previous value in place.
            if (!TextUtils.isEmpty(curUserId)&&!TextUtils.isEmpty(posterId)&&curUserId.equals(posterId)) {
                oneself = true;
            }
            // Logs both ids on every call.
            Log.d(TAG, "isOneself: "+oneself+", curUserId:"+curUserId+", posterId:"+posterId);
            return oneself;
        }

        public void setOneself(boolean oneself) {
            this.oneself = oneself;
        }


        /**
         * Leaves out notifies.
         */
        @Override
        public String toString() {
            return "CommentBean{" +
                    "id='" + id + '\'' +
                    ", content='" + content + '\'' +
                    ", createdAt=" + createdAt +
                    ", poster=" + poster +
                    ", replyTo=" + replyTo +
                    ", oneself=" + oneself +
                    '}';
        }
    }


}
