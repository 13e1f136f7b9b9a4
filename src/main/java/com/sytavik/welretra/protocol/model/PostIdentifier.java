/*
 * Wraps a post id and exposes it as a boxed value through getPostId and as decimal text through
 * toString.
 */
package com.sytavik.welretra.protocol.model;

import app.link.HasPostId;

public class PostIdentifier implements HasPostId {
    public long postid;

    @Override
    public Long getPostId() {
        return postid;
    }

    @Override
    public String toString() {
        return String.valueOf(postid);
    }
}
