package com.welretra.radella.model.HomeModel.item;

import com.welretra.radella.model.bean.Feeds;

/** A post with an uploaded video: prepared before it shows, played while it is the active item. */
public class ImageFeedItem extends FeedItemViewModel {
    private boolean prepared;

    public ImageFeedItem(Feeds.FeedsItem item) {
        super(item);
    }

    public void prepare() {
        prepared = true;
    }

    /** A post inserted at the top of a list is prepared at once. */
    public void onInserted() {
        prepare();
    }

    public boolean isPrepared() {
        return prepared;
    }
}
