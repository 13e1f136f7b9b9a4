/*
 * Only its type sets it apart from FeedItemViewModel, which supplies all behaviour.
 */
package com.welretra.radella.model.HomeModel.item;

import com.welretra.radella.model.bean.Feeds;

/** A post without videos. */
public class FeedItem extends FeedItemViewModel {
    public FeedItem(Feeds.FeedsItem item) {
        super(item);
    }
}
