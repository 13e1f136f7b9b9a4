/*
 * Models a feed post that moves through three forms: JSON from the server under the SerializedName
 * keys, a PostEntity row for the local database through from and toEntity, and an Android Parcel.
 * The image, user-quote and topic lists are lists in memory but JSON text in the entity, converted
 * by the private toJson and fromJson helpers over one shared Gson. Equality and hashing go by
 * postId only. like, unlike and share change counters in place, and copy overwrites this post from
 * another one so that existing references see the new values.
 */
package com.sytavik.welretra.protocol.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.link.HasPosterId;
import app.locale.ParameterizedListType;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.sytavik.welretra.db.PostEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Post implements HasPosterId, MediaPost, PostContent, Parcelable {

    /**
     * These are the values for type; isTypeImage and isTypeVideo compare against them.
     */
    public static final int TypeImage = 0;
    public static final int TypeVideo = 1;

    @SerializedName("postid")
    public long postId;
     @SerializedName("posteruserid")
    public long posterUserId; // 发帖人的用户ID
     @SerializedName("posterheadicon")
    public String posterHeadIcon; // content 的作者的头像
     @SerializedName("posternickname")
    public String posterNickName;
     @SerializedName("createat")
    public long createAt;
    public String content;
     @SerializedName("likecount")
    public long likeCount;
     @SerializedName("commentcount")
     public long commentCount;
     @SerializedName("sharecount")
     public long shareCount;
    public String location;
    public double longitude;
    public double latitude;
    public boolean ishidelocation; // 是否隐藏位置信息
    public long rewardcoincount; // 赠送的币数
    public int type; // 0:图片, 1:视频

    /**
     * Transient, so Gson skips it. It is also left out of the parcel, the entity and copy, so it
     * is lost on each of those paths.
     */
    public transient Object tmpAnalyzedContent;

    public List<UrlImgInfo> sourceimgurllist;
    public List<UrlImgInfo> thumbimgurllist;

    @SerializedName("atnicknamelist")
    public List<QuoteInfo> quotedUsers;
    @SerializedName("topicnamelist")
    public List<QuoteInfo> quotedTopics;

    public long musicid;
    public String musictitle;
    public long musicuserid;
    public String musicusername;

    public Post() {
    }

    public void share() {
        shareCount++;
    }

    /**
     * Compares type with whatever code is passed in; isTypeImage and isTypeVideo pass the two
     * constants.
     */
    public boolean isType(int typeImage) {
        return this.type == typeImage;
    }

    public boolean isTypeImage() {
        return isType(Post.TypeImage);
    }

    public boolean isTypeVideo() {
        return isType(Post.TypeVideo);
    }

    public void like() {
        this.likeCount++;
    }

    /**
     * Clamps at zero, so unliking a post with likeCount 0 leaves it at 0 instead of -1.
     */
    public void unlike() {
        this.likeCount -= 1;
        if (this.likeCount < 0) {
            this.likeCount = 0;
        }
    }

    /**
     * Returns null instead of the location when ishidelocation is set, so callers must handle
     * null.
     */
    public String displayLocation() {
        return ishidelocation ? null : location;
    }

    /**
     * Boxes the primitive id; equals and hashCode rely on this Long.
     */
    @Override
    public Long getPostId() {
        return postId;
    }

    @Override
    public Long getPosterId() {
        return posterUserId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        if (!(o instanceof Post)) {
            return false;
        }

        // Only postId decides equality, so an old and a refreshed instance of the same post are
        // equal; hashCode uses the same Long so the two stay consistent.
        return ((Post)o).getPostId().equals(getPostId());
    }

    @Override
    public int hashCode() {
        return getPostId().hashCode();
    }

    /**
     * Overwrites each listed field from post, postId included. The lists are assigned by
     * reference, so both posts then share the same list objects, and tmpAnalyzedContent keeps its
     * old value.
     */
    public void copy(Post post) {
        postId = post.postId;
        posterUserId = post.posterUserId;
        posterHeadIcon = post.posterHeadIcon;
        posterNickName = post.posterNickName;
        createAt = post.createAt;
        content = post.content;
        likeCount = post.likeCount;
        commentCount = post.commentCount;
        location = post.location;
        latitude = post.latitude;
        longitude = post.longitude;
        type = post.type;
        sourceimgurllist = post.sourceimgurllist;
        thumbimgurllist = post.thumbimgurllist;
        quotedUsers = post.quotedUsers;
        ishidelocation = post.ishidelocation;
        shareCount = post.shareCount;
        quotedTopics = post.quotedTopics;
        musicid = post.musicid;
        musictitle = post.musictitle;
        musicuserid = post.musicuserid;
        musicusername = post.musicusername;
        rewardcoincount = post.rewardcoincount;
    }

    /**
     * Held weakly so the Gson instance can be reclaimed when nothing else uses it; sharedGson
     * builds a new one whenever the reference is empty.
     */
    private static WeakReference<Gson> gsonWRef;

    private static Gson sharedGson() {
        Gson gson = gsonWRef != null ? gsonWRef.get() : null;
        if (gson == null) {
            gson = new Gson();
            gsonWRef = new WeakReference<>(gson);
        }
        return gson;
    }

    /**
     * Returns defaultValue when object is null or Gson throws, so toEntity stores a missing list
     * as the text [] instead of null.
     */
    private static String toJson(Object object, String defaultValue) {
        try {
            if (object != null) {
                return sharedGson().toJson(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Parses JSON text into a list of clazz. Any parsing exception is printed and an empty
     * ArrayList is returned, so a corrupt column gives an empty list instead of failing the load.
     */
    private static <T> List<T> fromJson(String json, Class<T> clazz) {
        try {
            return sharedGson().fromJson(json, new ParameterizedListType(clazz));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    /**
     * Builds a post from a database row. Scalar columns copy straight across, while the four list
     * columns are parsed from JSON text.
     */
    public static Post from(PostEntity postRecord) {
        Post post = new Post();
        post.postId = postRecord.postid;
        post.posterUserId = postRecord.posteruserid;
        post.posterHeadIcon = postRecord.posterheadicon;
        post.posterNickName = postRecord.posternickname;
        post.createAt = postRecord.createat;
        post.content = postRecord.content;
        post.likeCount = postRecord.likecount;
        post.commentCount = postRecord.commentcount;
        post.location = postRecord.location;
        post.latitude = postRecord.latitude;
        post.longitude = postRecord.longitude;
        post.type = postRecord.type;
        post.sourceimgurllist = fromJson(postRecord.sourceimgurllist, UrlImgInfo.class);
        post.thumbimgurllist = fromJson(postRecord.thumbimgurllist, UrlImgInfo.class);
        post.quotedUsers = fromJson(postRecord.quotedUsers, QuoteInfo.class);
        post.ishidelocation = postRecord.ishidelocation;
        post.shareCount = postRecord.sharecount;
        post.quotedTopics = fromJson(postRecord.quotedTopics, QuoteInfo.class);
        post.musicid = postRecord.musicid;
        post.musictitle = postRecord.musictitle;
        post.musicuserid = postRecord.musicuserid;
        post.musicusername = postRecord.musicusername;
        post.rewardcoincount = postRecord.rewardcoincount;
        return post;
    }

    /**
     * The inverse of from: the four lists become JSON text, with [] as the fallback, and
     * tmpAnalyzedContent has no column, so it is dropped.
     */
    public PostEntity toEntity() {
        PostEntity postRecord = new PostEntity();
        postRecord.postid = postId;
        postRecord.posteruserid = posterUserId;
        postRecord.posterheadicon = posterHeadIcon;
        postRecord.posternickname = posterNickName;
        postRecord.createat = createAt;
        postRecord.content = content;
        postRecord.likecount = likeCount;
        postRecord.commentcount = commentCount;
        postRecord.location = location;
        postRecord.longitude = longitude;
        postRecord.latitude = latitude;
        postRecord.sourceimgurllist = toJson(sourceimgurllist, "[]");
        postRecord.thumbimgurllist = toJson(thumbimgurllist, "[]");
        postRecord.quotedUsers = toJson(quotedUsers, "[]");
        postRecord.type = type;
        postRecord.ishidelocation = ishidelocation;
        postRecord.sharecount = shareCount;
        postRecord.quotedTopics = toJson(quotedTopics, "[]");
        postRecord.musicid = musicid;
        postRecord.musictitle = musictitle;
        postRecord.musicuserid = musicuserid;
        postRecord.musicusername = musicusername;
        postRecord.rewardcoincount = rewardcoincount;
        return postRecord;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field, because a parcel carries
     * no names. Here shareCount follows commentCount and rewardcoincount follows ishidelocation,
     * which differs from the declaration order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.postId);
        dest.writeLong(this.posterUserId);
        dest.writeString(this.posterHeadIcon);
        dest.writeString(this.posterNickName);
        dest.writeLong(this.createAt);
        dest.writeString(this.content);
        dest.writeLong(this.likeCount);
        dest.writeLong(this.commentCount);
        dest.writeLong(this.shareCount);
        dest.writeString(this.location);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeByte(this.ishidelocation ? (byte) 1 : (byte) 0);
        dest.writeLong(this.rewardcoincount);
        dest.writeInt(this.type);
        // The typed lists are read back with their element types' CREATOR objects: UrlImgInfo for
        // the two image lists and QuoteInfo for users and topics.
        dest.writeTypedList(this.sourceimgurllist);
        dest.writeTypedList(this.thumbimgurllist);
        dest.writeTypedList(this.quotedUsers);
        dest.writeTypedList(this.quotedTopics);
        dest.writeLong(this.musicid);
        dest.writeString(this.musictitle);
        dest.writeLong(this.musicuserid);
        dest.writeString(this.musicusername);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, so a new field must be added
     * at the same position on both sides.
     */
    protected Post(Parcel in) {
        this.postId = in.readLong();
        this.posterUserId = in.readLong();
        this.posterHeadIcon = in.readString();
        this.posterNickName = in.readString();
        this.createAt = in.readLong();
        this.content = in.readString();
        this.likeCount = in.readLong();
        this.commentCount = in.readLong();
        this.shareCount = in.readLong();
        this.location = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.ishidelocation = in.readByte() != 0;
        this.rewardcoincount = in.readLong();
        this.type = in.readInt();
        this.sourceimgurllist = in.createTypedArrayList(UrlImgInfo.CREATOR);
        this.thumbimgurllist = in.createTypedArrayList(UrlImgInfo.CREATOR);
        this.quotedUsers = in.createTypedArrayList(QuoteInfo.CREATOR);
        this.quotedTopics = in.createTypedArrayList(QuoteInfo.CREATOR);
        this.musicid = in.readLong();
        this.musictitle = in.readString();
        this.musicuserid = in.readLong();
        this.musicusername = in.readString();
    }

    /**
     * Android uses this to rebuild posts from parcels; it hands each parcel to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel source) {
            return new Post(source);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
