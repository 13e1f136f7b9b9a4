/*
 * Represents one comment on a post, which can reply to another comment, and passes between
 * components as an Android Parcel. Identity is the comment id: equals and hashCode use only
 * commentid. like and unlike change likecount in place, and the two parcel methods must keep the
 * same field order.
 */
package com.sytavik.welretra.protocol.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PostCommentInfo implements Parcelable {
    public long commentid;
    public long userid;
    public String headicon;
    public String nickname;

    public long createtime;

    public String content;
    public String recontent;
    public long recommentuserid;
    public long recommentid;
    public String recommentusernickname;
    public List<QuoteInfo> atnicknamelist;
    public int likecount;

    /**
     * Transient and not written to the parcel, so Gson skips it and it is lost when the comment is
     * parceled.
     */
    public transient Object tmpAnalyzedContent;

    public void like() {
        this.likecount++;
    }

    /**
     * Decrements only while likecount is positive, so this method never takes it below 0.
     */
    public void unlike() {
        if (this.likecount > 0) {
            this.likecount -= 1;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof PostCommentInfo &&
                this.commentid == ((PostCommentInfo) o).commentid;
    }

    @Override
    public int hashCode() {
        // Hashes the decimal text of commentid and multiplies by 17, so equal ids give equal
        // hashes, as equals requires.
        return String.valueOf(commentid).hashCode() * 17;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.commentid);
        dest.writeLong(this.userid);
        dest.writeString(this.headicon);
        dest.writeString(this.nickname);
        dest.writeLong(this.createtime);
        dest.writeString(this.content);
        dest.writeString(this.recontent);
        dest.writeLong(this.recommentuserid);
        dest.writeLong(this.recommentid);
        dest.writeString(this.recommentusernickname);
        // The list is written with writeTypedList and rebuilt with QuoteInfo.CREATOR, so both
        // sides must use the same element type.
        dest.writeTypedList(this.atnicknamelist);
        dest.writeInt(this.likecount);
    }

    public PostCommentInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, with likecount last on both sides.
     */
    protected PostCommentInfo(Parcel in) {
        this.commentid = in.readLong();
        this.userid = in.readLong();
        this.headicon = in.readString();
        this.nickname = in.readString();
        this.createtime = in.readLong();
        this.content = in.readString();
        this.recontent = in.readString();
        this.recommentuserid = in.readLong();
        this.recommentid = in.readLong();
        this.recommentusernickname = in.readString();
        this.atnicknamelist = in.createTypedArrayList(QuoteInfo.CREATOR);
        this.likecount = in.readInt();
    }

    public static final Creator<PostCommentInfo> CREATOR = new Creator<PostCommentInfo>() {
        @Override
        public PostCommentInfo createFromParcel(Parcel source) {
            return new PostCommentInfo(source);
        }

        @Override
        public PostCommentInfo[] newArray(int size) {
            return new PostCommentInfo[size];
        }
    };
}
