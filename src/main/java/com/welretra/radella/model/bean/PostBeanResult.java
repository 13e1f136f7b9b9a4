/*
 * Represents one post: its text, coordinates and place name, label, image and video lists, poster,
 * heat figures, links and creation time, and, for a forward, the forwarding identity and the
 * forwarded post, which is itself a PostBeanResult. Extending BaseObservable lets data-binding
 * observers be told when heatIndex changes, and the class and its inner Link are marked
 * Serializable. Helper getters derive display values: getHeatResource picks a drawable from
 * heatIndex, and getFirstImage and getFirstImageBean prefer the forwarded post's first image over
 * the post's own.
 */
package com.welretra.radella.model.bean;

import android.databinding.BaseObservable;

import com.welretra.radella.R;

import java.io.Serializable;
import java.util.ArrayList;

public class PostBeanResult extends BaseObservable implements Serializable {
    private String content;
    private double latitude;
    private double longitude;
    private String location;
    private String labelStr;
    private ArrayList<ImageBean> images;
    private ArrayList<ImageBean> videos;
    private UserInfoBean poster;
    private long heatIndex;
    private String id;
    private boolean followed;
    private String type;
    /**
     * Each Link pairs an original URL with a short URL and a type string.
     */
    private ArrayList<Link> links;
    private long createdAt;
    private UserInfoBean forwardedIdentity;
    /**
     * Self-referencing: a forward holds the original post here, and getFirstImage and
     * getFirstImageBean look into it before this post's own images.
     */
    private PostBeanResult forwardedPost;
    private CommentListBean.CommentBean latestComment;
    private ChannelDetailBean.ChannelResultBean channel;
    /**
     * Defaults to 0 and is set only through setHeatLevel.
     */
    private int heatLevel = 0;
    private ArrayList<NotifyBean> notifies;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<NotifyBean> getNotifies() {
        return notifies;
    }

    public void setNotifies(ArrayList<NotifyBean> notifies) {
        this.notifies = notifies;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLabelStr() {
        return labelStr;
    }

    public void setLabelStr(String labelStr) {
        this.labelStr = labelStr;
    }

    public ArrayList<ImageBean> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageBean> images) {
        this.images = images;
    }

    public ArrayList<ImageBean> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<ImageBean> videos) {
        this.videos = videos;
    }

    public long getHeatIndex() {
        return heatIndex;
    }

    /**
     * Besides storing the value, it notifies data-binding observers with property id 60 so that
     * bound views refresh; every other setter in this class stores its value without notifying.
     */
    public void setHeatIndex(long heatIndex) {
        this.heatIndex = heatIndex;
        notifyPropertyChanged(60);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<Link> getLinks() {
        return links;
    }

    public void setLinks(ArrayList<Link> links) {
        this.links = links;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Creates and keeps an empty UserInfoBean on the first call when none was set, so it never
     * returns null and later calls see that same object.
     */
    public UserInfoBean getPoster() {
        if (poster == null)
            poster = new UserInfoBean();
        return poster;
    }

    public void setPoster(UserInfoBean poster) {
        this.poster = poster;
    }

    public UserInfoBean getForwardedIdentity() {
        return forwardedIdentity;
    }

    public void setForwardedIdentity(UserInfoBean forwardedIdentity) {
        this.forwardedIdentity = forwardedIdentity;
    }

    public CommentListBean.CommentBean getLatestComment() {
        return latestComment;
    }

    public void setLatestComment(CommentListBean.CommentBean latestComment) {
        this.latestComment = latestComment;
    }

    public ChannelDetailBean.ChannelResultBean getChannel() {
        return channel;
    }

    /**
     * Returns the same channel reference as getChannel.
     */
    public ChannelDetailBean.ChannelResultBean getDisplayChannel() {

        return channel;
    }

    public void setChannel(ChannelDetailBean.ChannelResultBean channel) {
        this.channel = channel;
    }

    public PostBeanResult getForwardedPost() {
        return forwardedPost;
    }

    public void setForwardedPost(PostBeanResult forwardedPost) {
        this.forwardedPost = forwardedPost;
    }

    public int getHeatLevel() {
        return heatLevel;
    }


    /**
     * Maps heatIndex, not heatLevel, to a drawable: 0 gives hot_level_1, 1 gives hot_level_2, 3
     * gives hot_level_3, and every other value, such as 2 or 500, keeps the hot_level_1 default.
     */
    public int getHeatResource() {
        int resource = R.drawable.hot_level_1;
        if (heatIndex == 0) {
            resource = R.drawable.hot_level_1;
        } else if (heatIndex == 1) {
            resource = R.drawable.hot_level_2;
        } else if (heatIndex == 3) {
            resource = R.drawable.hot_level_3;
        }
        return resource;
    }

    public void setHeatLevel(int heatLevel) {
        this.heatLevel = heatLevel;
    }

    /**
     * Includes forwardedPost, which prints its own toString in turn, but leaves out notifies.
     */
    @Override
    public String toString() {
        return "PostBeanResult{" +
                "content='" + content + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", location='" + location + '\'' +
                ", labelStr='" + labelStr + '\'' +
                ", images=" + images +
                ", videos=" + videos +
                ", poster=" + poster +
                ", heatIndex=" + heatIndex +
                ", id='" + id + '\'' +
                ", followed=" + followed +
                ", type='" + type + '\'' +
                ", links=" + links +
                ", createdAt=" + createdAt +
                ", forwardedIdentity=" + forwardedIdentity +
                ", forwardedPost=" + forwardedPost +
                ", latestComment=" + latestComment +
                ", channel=" + channel +
                ", heatLevel=" + heatLevel +
                '}';
    }

    /**
     * Returns the URL of the first image and prefers the forwarded post: when both posts have
     * images, the forwarded one wins, and when neither has any, or both lists are null, it returns
     * null. For example, own images [a, b] with forwarded images [c] give the URL of c.
     */
    public String getFirstImage() {
        if ((images != null && images.size() > 0) ||
                (forwardedPost != null && forwardedPost.images != null && forwardedPost.images.size() > 0)) {
            if (forwardedPost != null && forwardedPost.images != null && forwardedPost.images.size() > 0) {
                return forwardedPost.images.get(0).getUrl();
            } else {
                return images.get(0).getUrl();
            }
        }
        return null;
    }

    /**
     * Uses the same selection as getFirstImage but returns the ImageBean itself, so callers can
     * read more than its URL.
     */
    public ImageBean getFirstImageBean() {
        if ((images != null && images.size() > 0) ||
                (forwardedPost != null && forwardedPost.images != null && forwardedPost.images.size() > 0)) {
            if (forwardedPost != null && forwardedPost.images != null && forwardedPost.images.size() > 0) {
                return forwardedPost.images.get(0);
            } else {
                return images.get(0);
            }
        }
        return null;
    }

    /**
     * Inner non-static class, so each Link needs an enclosing PostBeanResult instance.
     */
    public class Link implements Serializable {
        private String originUrl;
        private String shortUrl;
        private String type;

        public String getOriginUrl() {
            return originUrl;
        }

        public void setOriginUrl(String originUrl) {
            this.originUrl = originUrl;
        }

        public String getShortUrl() {
            return shortUrl;
        }

        public void setShortUrl(String shortUrl) {
            this.shortUrl = shortUrl;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "Link{" +
                    "originUrl='" + originUrl + '\'' +
                    ", shortUrl='" + shortUrl + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }

}
