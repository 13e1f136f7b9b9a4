/*
 * Parses a v2 feed page with Gson into Feeds and runs the embedded transferDate. That call appends
 * one list item per post to the given list and returns whether anything was added. Each post's
 * item class depends on the type of its first video, or on the forwarded post's first video when
 * there is one. A post without videos gets a plain FeedItem. The Config uses a bare Application,
 * so the app's own startup code doesn't run.
 */
package com.welretra.radella.model.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.waynell.videolist.a.b.a_2;
import com.welretra.radella.model.HomeModel.item.FeedItem;
import com.welretra.radella.model.HomeModel.item.FeedItemViewModel;
import com.welretra.radella.model.HomeModel.item.ImageFeedItem;
import com.welretra.radella.model.HomeModel.item.ImageFeedItem2;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page of posts as the v2 API answers it, turned into the feed list's items. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedsTest {

    @Test
    public void eachPostBecomesTheItemOfItsFirstVideosType() {
        // Post 2 lists type "0" then "1", post 3 only "1", and post 4 has "0" but forwards post 5
        // with "1". Together with the asserts below, a first video of "0" maps to ImageFeedItem
        // and "1" to ImageFeedItem2.
        Feeds feeds = new Gson().fromJson("{\"_embedded\":{\"feeds\":["
                + "{\"post\":{\"id\":\"1\",\"content\":\"text only\"}},"
                + "{\"post\":{\"id\":\"2\",\"videos\":[{\"type\":\"0\"},{\"type\":\"1\"}]}},"
                + "{\"post\":{\"id\":\"3\",\"videos\":[{\"type\":\"1\"}]}},"
                // a forward: the forwarded post's videos decide
                + "{\"post\":{\"id\":\"4\",\"videos\":[{\"type\":\"0\"}],\"forwardedPost\":{\"id\":\"5\",\"videos\":[{\"type\":\"1\"}]}}}"
                + "]}}", Feeds.class);
        ArrayList<a_2> items = new ArrayList<>();

        // transferDate appends to the list it is given, so successive pages can fill one list.
        assertTrue(feeds.get_embedded().transferDate(items));

        assertEquals(4, items.size());
        assertEquals(FeedItem.class, items.get(0).getClass());
        assertEquals(ImageFeedItem.class, items.get(1).getClass());
        assertEquals(ImageFeedItem2.class, items.get(2).getClass());
        // Post 4 gets ImageFeedItem2 from its forwarded post's "1", although its own first video
        // is "0".
        assertEquals(ImageFeedItem2.class, items.get(3).getClass());
        // The item holds the parsed feed object itself, the same instance Gson produced.
        assertSame(feeds.get_embedded().getFeeds().get(3), ((FeedItemViewModel) items.get(3)).getItem());

        // an empty page adds nothing and tells the list there is no more
        Feeds empty = new Gson().fromJson("{\"_embedded\":{\"feeds\":[]}}", Feeds.class);
        // false from an empty page signals that no further page exists, and the list keeps its
        // four items.
        assertFalse(empty.get_embedded().transferDate(items));
        assertEquals(4, items.size());
    }
}
