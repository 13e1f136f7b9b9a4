/*
 * Mutable carrier for a Feeds.FeedsItem plus two options. isScroll starts true and type starts 0,
 * so a sender that sets only the item gets scrolling with type 0. The item stays null until
 * setEvent runs.
 */
package com.welretra.radella.model.event;

import com.welretra.radella.model.bean.Feeds;

public class PostSuccessEvent {
    private Feeds.FeedsItem event;
    private boolean isScroll = true;
    private int type;

    public Feeds.FeedsItem getEvent() {
        return event;
    }

    public void setEvent(Feeds.FeedsItem event) {
        this.event = event;
    }

    public boolean isScroll() {
        return isScroll;
    }

    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
