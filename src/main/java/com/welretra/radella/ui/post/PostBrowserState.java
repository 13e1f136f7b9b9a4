/*
 * Declares what a post browser exposes to its pages: hide, report and favorite switches, excluded
 * music, topics and users, screen orientation, playback ownership and a chrome toggle.
 */
package com.welretra.radella.ui.post;

import com.welretra.radella.player.VideoPlaybackTracker;

import java.util.List;

public interface PostBrowserState {
    /**
     * Each flag uses its own bit (0x1, 0x10, 0x100), so callers combine them with |.
     */
    int FLAG_ALLOW_HIDE = 0x1;
    int FLAG_ALLOW_REPORT = 0x10;
    int FLAG_DISABLE_FAVORITE = 0x100;

    boolean isHideAllowed();

    List<Long> getExcludedMusicIds();

    int getScreenOrientation();

    VideoPlaybackTracker.PlaybackOwnership getPlaybackOwnership();

    List<String> getExcludedTopics();

    void toggleChrome();

    boolean isFavoriteDisabled();

    List<Long> getExcludedUserIds();

    boolean isReportAllowed();
}
