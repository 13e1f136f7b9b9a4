/*
 * Attaches RandomChatTagAdapter to a TagCloudView on the themed Robolectric application and reads
 * the cloud's child views after each setUsers call. The assertions show the cloud's children
 * following the adapter: two users give two bubbles in list order, an empty list or null leaves
 * the earlier bubbles in place, and a one-user list replaces them with a single bubble.
 */
package com.welretra.radella.im.randomchat;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.moxun.tagcloudlib.view.TagCloudView;
import com.sytavik.welretra.protocol.model.RandomChatUserInfo;
import com.welretra.radella.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The random chat screen's cloud of users: one bubble per user, as the choose screen feeds it. */
@RunWith(RobolectricTestRunner.class)
public class RandomChatTagAdapterTest {

    /**
     * The id comes from the nickname's hashCode, which gives each name a stable id without a
     * counter.
     */
    private static RandomChatUserInfo user(String nickname, int gender) {
        RandomChatUserInfo info = new RandomChatUserInfo();
        info.nickname = nickname;
        info.gender = gender;
        info.userid = nickname.hashCode();
        return info;
    }

    @Test
    public void cloudShowsOneBubblePerUserAndKeepsThemOnAnEmptyUpdate() {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        TagCloudView cloud = new TagCloudView(context);
        RandomChatTagAdapter adapter = new RandomChatTagAdapter();
        cloud.setAdapter(adapter);

        adapter.setUsers(Arrays.asList(user("Ann", 2), user("Bob", 1)));
        // No layout pass is run, so the bubbles are added as soon as setUsers returns.
        assertEquals(2, cloud.getChildCount());
        assertEquals("Ann", ((TextView) cloud.getChildAt(0).findViewById(R.id.tag_cloud_text)).getText().toString());
        assertEquals("Bob", ((TextView) cloud.getChildAt(1).findViewById(R.id.tag_cloud_text)).getText().toString());

        // A failed or empty refresh leaves the users on screen.
        adapter.setUsers(Collections.emptyList());
        adapter.setUsers(null);
        // Both the empty list and null left the two earlier bubbles.
        assertEquals(2, cloud.getChildCount());

        adapter.setUsers(new ArrayList<>(Collections.singletonList(user("Cem", 0))));
        // A non-empty list replaces the old bubbles rather than adding to them.
        assertEquals(1, cloud.getChildCount());
    }
}
