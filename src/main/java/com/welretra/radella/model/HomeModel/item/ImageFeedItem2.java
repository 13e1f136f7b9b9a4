package com.welretra.radella.model.HomeModel.item;

import com.welretra.radella.model.bean.Feeds;

/** A post with a linked (YouTube) video, type "1". */
public class ImageFeedItem2 extends FeedItemViewModel {
    public ImageFeedItem2(Feeds.FeedsItem item) {
        super(item);
    }
}
