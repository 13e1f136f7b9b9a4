/*
 * Tests how PostAdInserter places GoogleAd entries in feed pages: one after each full group of
 * seven posts, counted across pages when a page continues a feed, and removed again when a preview
 * is split out of the feed. One test also binds an ad item through AdDelegateAdapter to check that
 * an ad with no fill leaves its view collapsed.
 */
package com.welretra.radella.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostContent;
import com.welretra.radella.R;
import com.welretra.radella.recyclerview.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostAdInserterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds n empty posts; the inserter is only tested on their count and order.
     */
    private static List<PostContent> posts(int n) {
        List<PostContent> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            list.add(new Post());
        }
        return list;
    }

    @Test
    public void anAdFollowsEachFullGroupOfSevenAndShowsCollapsedWithoutFill() {
        // 16 posts: seven posts, an ad at 7, seven more, an ad at 15, then the last two, for 18
        // items; no ad after the incomplete group.
        List<PostContent> page = PostAdInserter.insertAds(app, posts(16));
        assertEquals(18, page.size());
        assertTrue(page.get(7) instanceof GoogleAd);
        assertTrue(page.get(15) instanceof GoogleAd);
        // Six posts never fill a group, so no ad is added.
        assertEquals(6, PostAdInserter.insertAds(app, posts(6)).size());

        // the feed's ad row: the ads stand-in has no fill, so the cell stays collapsed
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(new AdDelegateAdapter(app));
        adapter.setItems(new ArrayList<Object>(page.subList(7, 8)));
        FrameLayout parent = new FrameLayout(app);
        // The view type comes from the adapter, so the ad delegate has to be matched to the
        // GoogleAd item.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void aContinuingPageFirstFillsTheOpenInterval() {
        List<PostContent> current = posts(3);
        // The current page ends in an open group of 3, so 4 new posts complete it: posts at 0–3,
        // the ad at 4, the fifth post at 5.
        List<PostContent> page = PostAdInserter.insertAdsContinuing(app, current, posts(5));
        assertEquals(6, page.size());
        assertTrue(page.get(4) instanceof GoogleAd);

        current.add(new GoogleAd());
        current.addAll(posts(7));
        // The current list ends with a full group of seven after its last ad, so the next page
        // opens with an ad: 1 + 2 = 3 items.
        List<PostContent> next = PostAdInserter.insertAdsContinuing(app, current, posts(2));
        assertTrue(next.get(0) instanceof GoogleAd);
        assertEquals(3, next.size());
        // An empty page gets no ad, even though a group is full.
        assertTrue(PostAdInserter.insertAdsContinuing(app, current, posts(0)).isEmpty());
    }

    @Test
    public void aPreviewOpenedFromTheFeedSkipsTheAdsAndStartsAtTheTappedPost() {
        List<PostContent> feed = PostAdInserter.insertAds(app, posts(9));
        // The 9-post feed has its ad at 7, so index 8 is the eighth post; the preview drops the
        // ad, and the returned index (7) points at that same post.
        kotlin.Pair<List<PostContent>, Integer> preview = PostAdInserter.splitAtIndex(feed, 8);
        assertEquals(9, preview.getFirst().size());
        assertSame(feed.get(8), preview.getFirst().get(preview.getSecond()));
    }
}
