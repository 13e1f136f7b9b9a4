/*
 * Signs a user in through PeopleTestSupport and checks that PrefUtils.getUserInfo reports that
 * user's id. It then checks that CommentBean.isOneself compares the poster's id with it. Ids
 * travel as strings, so the numeric store id is converted with String.valueOf on both sides.
 */
package com.welretra.radella.model.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welretra.radella.ui.user.PeopleTestSupport;
import com.welretra.radella.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Store;

/** The other version's beans know the signed-in user (PrefUtils.getUserInfo) by the app's session. */
@RunWith(RobolectricTestRunner.class)
public class CurrentUserTest {
    @Test
    public void ownCommentsAreTheSignedInUsers() {
        Store.User me = PeopleTestSupport.signIn();
        // The store's numeric id appears as its decimal string in the saved user info.
        assertEquals(String.valueOf(me.id), PrefUtils.getUserInfo().getId());

        UserInfoBean poster = new UserInfoBean();
        poster.setId(String.valueOf(me.id));
        CommentListBean.CommentBean mine = new CommentListBean.CommentBean();
        mine.setPoster(poster);
        // A poster whose id equals the signed-in id makes the comment count as one's own.
        assertTrue(mine.isOneself());

        UserInfoBean other = new UserInfoBean();
        // me.id + 1 gives an id that cannot equal the signed-in one, so isOneself must be false.
        other.setId(String.valueOf(me.id + 1));
        CommentListBean.CommentBean theirs = new CommentListBean.CommentBean();
        theirs.setPoster(other);
        assertFalse(theirs.isOneself());
    }
}
