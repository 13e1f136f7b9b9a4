package com.welretra.radella.im.chatrow;

import android.view.View;

import com.hyphenate.chat.EMMessage;

/**
 * Creates and binds the view of one kind of chat row
 */
public interface ChatRowProvider {


    /**
     * Returns a new unbound row view; implementations pick the layout by direction.
     */
    public abstract View createView(EMMessage.Direct direct);

    public abstract void bindView(final EMMessage message, View view);

    /**
     * Every implementation shown here leaves this empty.
     */
    public abstract void onDetached(EMMessage message);


}
