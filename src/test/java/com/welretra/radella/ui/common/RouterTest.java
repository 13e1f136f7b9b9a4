/*
 * Calls Router.startCreateNewPost from a bare host, first with a null channel id and then with
 * "77". Both calls must start RecordActivity for a result, but only the second carries the
 * "channelId" extra. @Config swaps in a plain Application for the app's own, so only the routing
 * code runs.
 */
package com.welretra.radella.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.welretra.radella.ui.post.RecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A new post starts at the recorder; a post for a channel carries the channel to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouterTest {

    @Test
    public void aNewPostOpensTheRecorderWithTheChannelWhenThereIsOne() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        Router.startCreateNewPost(host, null);
        // get consumes the first recorded start, so the next get returns the start made by the
        // second call.
        ShadowActivity.IntentForResult plain = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(RecordActivity.class.getName(), plain.intent.getComponent().getClassName());
        assertFalse(plain.intent.hasExtra("channelId"));

        Router.startCreateNewPost(host, "77");
        ShadowActivity.IntentForResult forChannel = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(RecordActivity.class.getName(), forChannel.intent.getComponent().getClassName());
        assertEquals("77", forChannel.intent.getStringExtra("channelId"));
    }
}
