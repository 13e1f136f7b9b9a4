/*
 * Pairs a Post with the user who shared it in a following feed, exposing the post's id and poster
 * id through the implemented interfaces. Equality and hashing combine the post id with the sharer
 * id, so the same post shared by two users counts as two distinct entries in sets and maps.
 */
package com.welretra.radella.feedmodel;

import app.link.HasPosterId;

import com.sytavik.welretra.protocol.model.FollowingPostBrief;
import com.sytavik.welretra.protocol.model.MediaPost;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostContent;

/**
 * For shared post brief in following api.
 */
public class FeedPost implements HasPosterId, MediaPost, PostContent {

    public Post post;

    public long shareUserId;

    public String shareUserNickname;

    /**
     * Copies only the sharer id and nickname from the brief; the post is stored as given.
     */
    public static FeedPost fromFollowingBrief(Post post, FollowingPostBrief brief) {
        FeedPost feedPost = new FeedPost();
        feedPost.post = post;
        feedPost.shareUserId = brief.shareuserid;
        feedPost.shareUserNickname = brief.shareusernickname;
        return feedPost;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FeedPost)) {
            return false;
        }
        FeedPost another = (FeedPost) obj;
        // Dereferences post and its postId on both sides, so both must be non-null.
        return another.getPostId().equals(getPostId()) && another.shareUserId == shareUserId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit sharer id into 32 bits by XORing its high and low halves, the same way
        // Long.hashCode does.
        return 31 * getPostId().hashCode() + (int) (shareUserId ^ (shareUserId >>> 32));
    }

    @Override
    public Long getPostId() {
        return post.postId;
    }

    @Override
    public Long getPosterId() {
        return post.posterUserId;
    }
}
