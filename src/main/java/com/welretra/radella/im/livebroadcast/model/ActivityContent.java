/*
 * Holds a VoiceLive activity id and its text, filled by parseActivityContent.
 */
package com.welretra.radella.im.livebroadcast.model;

public class ActivityContent {

    public int activityId;
    public String content;
}
