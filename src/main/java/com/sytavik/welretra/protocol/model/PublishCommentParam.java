/*
 * Holds postid, postuserid, content and recontent strings, recommentuserid, recommentid and an
 * atnicknamelist of QuoteInfo entries.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class PublishCommentParam {
    public long postid;
    public long postuserid;
    public String content;
    public String recontent;
    public long recommentuserid;
    public long recommentid;
    public List<QuoteInfo> atnicknamelist;
}
