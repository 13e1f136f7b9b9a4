/*
 * Wraps the share popup as the Runnable callback that ShareDialogHelper passes to shareToFriends.
 */
package com.welretra.radella.im.livebroadcast;

import com.welretra.radella.im.widget.IMBottomPop;

class ShareCallbackRunnable implements Runnable {
    final IMBottomPop callback;

    ShareCallbackRunnable(IMBottomPop callback) {
        this.callback = callback;
    }

    @Override
    public void run() {

    }
}
