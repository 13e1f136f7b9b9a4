/*
 * Checks that Gson maps the reply JSON built by the in-memory Store onto the protocol's reply
 * models, and that request models serialize to the lower-case field names the backend reads. The
 * first test puts one poster with one post into a Store, renders that poster's quick view as seen
 * by another user, and reads it back into UserWithQuickView. The second test serializes three
 * parameter objects and checks their JSON by substring.
 */
package com.sytavik.welretra.protocol.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import stubs.server.Store;

/**
 * The models read the backend's replies under the protocol's lower-case names (the backend
 * stand-in builds them as the server does).
 */
public class ProtocolModelsTest {

    @Test
    public void aUserWithTheirLatestPostsReadsIntoTheQuickViewModel() {
        Store store = new Store();
        // Two users are needed because the quick view is built for one user looking at another;
        // both are created with the same argument, 3.
        Store.User me = store.newUser(3);
        Store.User poster = store.newUser(3);
        poster.nickname = "poster";
        poster.avatar = "/files/a.jpg";
        Store.Post post = new Store.Post();
        post.id = store.id();
        post.userId = poster.id;
        post.type = 1;
        // The post is registered in store.posts under its own id, so the quick view can list it
        // under the poster matched by userId; the assertions expect exactly this one post.
        store.posts.put(post.id, post);

        UserWithQuickView user = new Gson().fromJson(store.quickView(me, poster), UserWithQuickView.class);

        assertEquals(poster.id, user.userid);
        assertEquals("poster", user.nickname);
        assertEquals("/files/a.jpg", user.headicon);
        assertEquals(1, user.postlist.size());
        assertEquals(post.id, user.postlist.get(0).postid);
        assertEquals(1, user.postlist.get(0).type);
    }

    @Test
    public void requestModelsWriteTheNamesTheBackendReads() {
        String follow = new Gson().toJson(new PostDetailParam(42L, 7L));
        // Substring checks do not depend on the order in which Gson writes fields; the values are
        // expected unquoted, as JSON numbers.
        assertTrue(follow.contains("\"postid\":42") && follow.contains("\"posteruserid\":7"));

        String bet = new Gson().toJson(new GuessBetParam(5L, GuessEntity.ANSWER1, 100L));
        // The test expects the ANSWER1 constant to be written as the number 2.
        assertTrue(bet.contains("\"lotteryid\":5") && bet.contains("\"answer\":2") && bet.contains("\"coin\":100"));

        String join = new Gson().toJson(new com.sytavik.welretra.protocol.model.Qun.QunUserAdmission(9L, 11L));
        assertTrue(join.contains("\"groupid\":9") && join.contains("\"userid\":11"));
    }
}
