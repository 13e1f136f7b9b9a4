/*
 * Models a list of activity records on posts: the outer object wraps an _embedded holder whose
 * postActivities list holds one PostActivities per record, each tying together a post, a user
 * identity, a comment, a creation time and a PostActivityType. The type's id selects a localized
 * reason string read through DbManager.getComponent(), and its weight becomes a signed score text
 * in PostActivities.getScore(). get_embedded creates the holder on its first call, so callers can
 * chain into it without a null check, though the list inside the holder can still be null.
 */
package com.welretra.radella.model.bean;

import com.welretra.radella.R;
import com.welretra.radella.cache.DbManager;

import java.util.List;

public class OperateRecordBean {
    /**
     * Stays null until set_embedded or the first get_embedded call; toString prints the field
     * directly, so it shows null before either of them.
     */
    private _embedded _embedded;

    public _embedded get_embedded() {
        if (_embedded == null) {
            _embedded = new _embedded();
        }
        return _embedded;
    }

    @Override
    public String toString() {
        return "OperateRecordBean{" +
                "_embedded=" + _embedded +
                '}';
    }

    public void set_embedded(_embedded _embedded) {
        this._embedded = _embedded;
    }

    /**
     * Inner non-static class, so creating one needs an enclosing OperateRecordBean, which
     * get_embedded supplies by calling new _embedded() from inside the instance.
     */
    public class _embedded {
        private List<PostActivities> postActivities;

        public List<PostActivities> getPostActivities() {
            return postActivities;
        }

        public void setPostActivities(List<PostActivities> postActivities) {
            this.postActivities = postActivities;
        }
    }

    public class PostActivities {
        /**
         * Public, unlike the other fields, so it can be read directly as well as through getPost.
         */
        public PostBeanResult post;
        private String comment;
        private UserInfoBean identity;
        private long createdAt;
        private PostActivityType type;

        public PostBeanResult getPost() {
            return post;
        }

        public void setPost(PostBeanResult post) {
            this.post = post;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public UserInfoBean getIdentity() {
            return identity;
        }

        public void setIdentity(UserInfoBean identity) {
            this.identity = identity;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
        }

        public PostActivityType getType() {
            return type;
        }

        public void setType(PostActivityType type) {
            this.type = type;
        }

        /**
         * Requires type to be set, because it is dereferenced with no null check. Positive weights
         * gain a plus sign and the rest print as they are: weight 5 gives "+5", 0 gives "0", -3
         * gives "-3".
         */
        public String getScore() {
            //得到操作记录对应的分数：正负和数值
            int weight = type.getWeight();
            return weight > 0 ? "+" + weight : weight + "";
        }

        @Override
        public String toString() {
            return "PostActivities{" +
                    "comment='" + comment + '\'' +
                    ", identity=" + identity +
                    ", createdAt=" + createdAt +
                    ", type=" + type +
                    ", post=" + post +
                    '}';
        }

        /**
         * Starts at 1 for every new record and changes only through setView; it is declared after
         * toString and is not part of that string.
         */
        private int view = 1;

        public int getView() {
            return view;
        }

        public void setView(int view) {
            this.view = view;
        }

    }

    public class PostActivityType {
        private int id;
        private String type;
        private int weight;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        /**
         * Same id mapping as getReason, but it loads the my_heat_ strings: ids 0 to 4 go through
         * DbManager.getComponent(), id 5 returns "@", and any other id, such as 6 or -1, falls
         * through the switch and returns the empty string.
         */
        public String getReasonMyHeat() {
            String heatReason = "";
            switch (id) {
                case 0://点赞
                    heatReason = DbManager.getComponent().getString(R.string.my_heat_like);
                    break;
                case 1:// 收藏
                    heatReason = DbManager.getComponent().getString(R.string.my_heat_favourite);
                    break;
                case 2://转发
                    heatReason = DbManager.getComponent().getString(R.string.my_heat_forward);
                    break;
                case 3://分享
                    heatReason = DbManager.getComponent().getString(R.string.my_heat_share);
                    break;
                case 4://评论
                    heatReason = DbManager.getComponent().getString(R.string.my_heat_comment);
                    break;
                case 5:
                    heatReason = "@";
                    break;
            }
            return heatReason;
        }

        /**
         * Ids 0 to 4 load localized strings through DbManager.getComponent(), so that must
         * return a live instance. Id 5 gives "@" and any other id gives "".
         */
        public String getReason() {
            String reason = "";
            //返回操作记录对应的热度文字
            switch (id) {
                case 0://点赞
                    reason = DbManager.getComponent().getString(R.string.heat_like);
                    break;
                case 1:// 收藏
                    reason = DbManager.getComponent().getString(R.string.heat_favourite);
                    break;
                case 2://转发
                    reason = DbManager.getComponent().getString(R.string.heat_forward);
                    break;
                case 3://分享
                    reason = DbManager.getComponent().getString(R.string.heat_share);
                    break;
                case 4://评论
                    reason = DbManager.getComponent().getString(R.string.heat_comment);
                    break;
                case 5:
                    reason = "@";
                    break;
            }
            return reason;
        }
    }

}
