/*
 * Search response that groups matched users, topics, posts, live rooms and user groups, together
 * with an isend flag from the server.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class SearchResult {

    public List<SearchUser> userlist;
    public List<TopicInfo> topiclist;
    public List<Post> postlist;
    public List<NChatRoom> liveroomlist;
    public List<SearchChatGroup> usergrouplist;
    public int isend;

}
