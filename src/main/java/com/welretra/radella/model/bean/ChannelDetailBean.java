/*
 * Holds a channel's detail: the channel itself in ChannelResultBean, plus followed, member and
 * activatePermission state and a list of permissions. Both classes extend BasicBean, so some
 * setters raise data-binding change notifications and bound views refresh. ChannelResultBean also
 * decides, in isCheckHost, whether actions are allowed by combining activatePermission with a
 * comparison of the host's id against the stored user's id.
 */
package com.welretra.radella.model.bean;

import com.google.gson.annotations.SerializedName;
import com.welretra.radella.utils.BoolUtils;
import com.welretra.radella.utils.PrefUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ChannelDetailBean extends BasicBean {


    private ChannelResultBean channel;


    public ChannelResultBean getChannel() {
        return channel;
    }

    public void setChannel(ChannelResultBean channel) {
        this.channel = channel;
    }

    /**
     * Boxed so an absent value stays null; isFollowedBind turns it into a primitive for binding.
     */
    private Boolean followed;


    public Boolean getFollowed() {
        return followed;
    }


    /**
     * Exposed through getMember and setMember, not through a getter named after the field.
     */
    private Boolean isMember;

    public Boolean getMember() {
        return isMember;
    }

    public void setMember(Boolean member) {
        isMember = member;
    }

    /**
     * Goes through BoolUtils.isTrue instead of unboxing followed directly, so a null value still
     * yields a primitive result.
     */
    public boolean isFollowedBind() {
       return BoolUtils.isTrue(getFollowed());
    }

    public void setFollowed(Boolean followed) {
        this.followed = followed;
        // Notifies both binding ids, so views bound through either refresh after followed changes.
        notifyPropertyChanged(47);
        notifyPropertyChanged(49);
    }

    private Boolean activatePermission;

    public Boolean getActivatePermission() {
        return activatePermission;
    }

    public void setActivatePermission(Boolean activatePermission) {
        this.activatePermission = activatePermission;
    }

    /**
     * Null counts as false; otherwise the boxed value is unboxed.
     */
    public boolean displayActivatePermission() {
        return activatePermission == null ? false : activatePermission;
    }

    /**
     * Starts empty, so the getter returns a list even when nothing set it, unless setPermissions
     * was given null.
     */
    private ArrayList<ChannelPermission> permissions = new ArrayList<>();

    public ArrayList<ChannelPermission> getPermissions() {
        return permissions;
    }

    public void setPermissions(ArrayList<ChannelPermission> permissions) {
        this.permissions = permissions;
    }

    /**
     * Static nested, so it can exist without an outer ChannelDetailBean, as in the channel lists
     * of ChannelListBean.
     */
    public static class ChannelResultBean extends BasicBean implements Serializable {

        private String name;
        private String synopsis;
        /**
         * The serialized key private is a Java keyword, so Gson maps it onto isPrivate.
         */
        @SerializedName("private")
        private boolean isPrivate;
        private ImageBean avatar;
        private ImageBean backgroundImage;
        private LabelsBean.Labels label;
        private ArrayList<String> members;

        private UserInfoBean host;
        private String fromChatGroupId;
        private String id;
        private int memberCount;
        private int followerCount;
        private int postCount;
        private int heatPostCount;
        private boolean disabled = false;

        private Boolean activatePermission;
        /**
         * Separate from the outer bean's boxed followed; setting one never updates the other.
         */
        private boolean followed;
        private ArrayList<PostBeanResult> latestPosts;
        /**
         * Caches a positive host match; once true, isCheckHost stops comparing ids.
         */
        private boolean checkHost;
        private ArrayList<ChannelPermission> permissions;

        private String createdAt;


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
            // Raises a change notification so views bound to this bean refresh.
            notifyPropertyChanged(84);
        }

        public String getSynopsis() {
            return synopsis;
        }

        public void setSynopsis(String synopsis) {
            this.synopsis = synopsis;
            notifyPropertyChanged(109);
        }

        public boolean isPrivate() {
            return isPrivate;
        }

        public void setPrivate(boolean aPrivate) {
            isPrivate = aPrivate;
        }

        public ImageBean getAvatar() {
            return avatar;
        }

        public void setAvatar(ImageBean avatar) {
            this.avatar = avatar;
        }

        public ImageBean getBackgroundImage() {
            return backgroundImage;
        }

        public void setBackgroundImage(ImageBean backgroundImage) {
            this.backgroundImage = backgroundImage;
        }

        public ArrayList<String> getMembers() {
            return members;
        }

        public void setMembers(ArrayList<String> members) {
            this.members = members;
        }

        public String getFromChatGroupId() {
            return fromChatGroupId;
        }

        public void setFromChatGroupId(String fromChatGroupId) {
            this.fromChatGroupId = fromChatGroupId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public LabelsBean.Labels getLabel() {
            return label;
        }

        public void setLabel(LabelsBean.Labels label) {
            this.label = label;
        }

        public UserInfoBean getHost() {
            return host;
        }

        public void setHost(UserInfoBean host) {
            this.host = host;
        }

        public int getMemberCount() {
            return memberCount;
        }

        public void setMemberCount(int memberCount) {
            this.memberCount = memberCount;
        }

        public int getPostCount() {
            return postCount;
        }

        public void setPostCount(int postCount) {
            this.postCount = postCount;
        }

        public boolean isDisabled() {
            return disabled;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        public Boolean getActivatePermission() {
            return activatePermission;
        }

        public void setActivatePermission(Boolean activatePermission) {
            this.activatePermission = activatePermission;
        }

        public ArrayList<PostBeanResult> getLatestPosts() {
            return latestPosts;
        }

        public void setLatestPosts(ArrayList<PostBeanResult> latestPosts) {
            this.latestPosts = latestPosts;
        }

        public boolean isFollowed() {
            return followed;
        }

        public void setFollowed(boolean followed) {
            this.followed = followed;
            // Notifies one binding id here, while the outer bean's setFollowed notifies two.
            notifyPropertyChanged(47);
        }

        public boolean isCheckHost() {
            // The id comparison runs only while checkHost is false and a host exists, and each id
            // is null-checked before equals.
            if (!checkHost && host != null) {
                if (PrefUtils.getUserInfo()!=null&&PrefUtils.getUserInfo().getId()!=null&&host.getId()!=null&&host.getId().equals(PrefUtils.getUserInfo().getId())) {
                    checkHost = true;
                }
            }
            // True when BoolUtils.isTrue does not hold for activatePermission, or when the current
            // user is the host. Example: activatePermission true, host id "a" and stored user id
            // "a" gives true; stored user id "b" gives false.
            return  !BoolUtils.isTrue(activatePermission) || checkHost;
        }

        /**
         * Overrides the cached result: true skips the id comparison, false lets the next
         * isCheckHost call compare again.
         */
        public void setCheckHost(boolean checkHost) {
            this.checkHost = checkHost;
        }

        public ArrayList<ChannelPermission> getPermissions() {
            return permissions;
        }

        public void setPermissions(ArrayList<ChannelPermission> permissions) {
            this.permissions = permissions;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public int getHeatPostCount() {
            return heatPostCount;
        }

        public void setHeatPostCount(int heatPostCount) {
            this.heatPostCount = heatPostCount;
        }

        public int getFollowerCount() {
            return followerCount;
        }

        public void setFollowerCount(int followerCount) {
            this.followerCount = followerCount;
        }

        /**
         * Lists every field; nested beans and lists print through their own toString.
         */
        @Override
        public String toString() {
            return "ChannelResultBean{" +
                    "name='" + name + '\'' +
                    ", synopsis='" + synopsis + '\'' +
                    ", isPrivate=" + isPrivate +
                    ", avatar=" + avatar +
                    ", backgroundImage=" + backgroundImage +
                    ", label=" + label +
                    ", members=" + members +
                    ", host=" + host +
                    ", fromChatGroupId='" + fromChatGroupId + '\'' +
                    ", id='" + id + '\'' +
                    ", memberCount=" + memberCount +
                    ", followerCount=" + followerCount +
                    ", postCount=" + postCount +
                    ", heatPostCount=" + heatPostCount +
                    ", disabled=" + disabled +
                    ", activatePermission=" + activatePermission +
                    ", followed=" + followed +
                    ", latestPosts=" + latestPosts +
                    ", checkHost=" + checkHost +
                    ", permissions=" + permissions +
                    ", createdAt='" + createdAt + '\'' +
                    '}';
        }


    }


}
