package com.welretra.radella.player;

/**
 * A player's guide overlay (CardPlayerGuideView) and the host it reports to.
 */
public interface PlayerGuideView {
    interface GuideDelegate {
        /** Whether the host may still play, e.g. it is on screen. */
        boolean isValid();

        /** A tap on the play icon, with the overlay's state code. */
        void onGuideAction(int playState);

        /** A finished horizontal swipe, as a percentage of the duration to seek to. */
        void onSeekToPercent(int percent);
    }
}
