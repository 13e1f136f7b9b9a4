/*
 * Content and email plus a list of FeedbackImage objects, each wrapping one url.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class FeedbackParam {
    public String content;
    public String email;
    public List<FeedbackImage> imgurllist;

    public static class FeedbackImage {
        public String url;
    }
}
