/*
 * Wraps one post and holds a flag that the two-argument callbacks switch on and off.
 */
package com.welretra.radella.model.HomeModel.item;

import android.graphics.Rect;
import android.view.View;

import com.waynell.videolist.a.b.a_2;
import com.welretra.radella.model.bean.Feeds;

/** One post of a feed list; the list makes its most visible post the active one. */
public class FeedItemViewModel implements a_2 {
    private final Feeds.FeedsItem item;
    private boolean active;

    public FeedItemViewModel(Feeds.FeedsItem item) {
        this.item = item;
    }

    public Feeds.FeedsItem getItem() {
        return item;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public int a(View view) {
        Rect rect = new Rect();
        if (view == null || view.getHeight() == 0 || !view.getLocalVisibleRect(rect)) {
            return 0;
        }
        return rect.height() * 100 / view.getHeight();
    }

    @Override
    public void a(View view, int position) {
        // Only the flag changes; view and position are not used.
        active = true;
    }

    @Override
    public void b(View view, int position) {
        active = false;
    }
}
