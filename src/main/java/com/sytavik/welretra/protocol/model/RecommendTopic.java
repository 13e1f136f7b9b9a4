/*
 * Pairs a TopicInfo with a list of Post entries; either may be null.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class RecommendTopic {
    public TopicInfo topic;
    public List<Post> list;
}
