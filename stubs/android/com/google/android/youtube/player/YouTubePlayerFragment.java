// Stand-in for the YouTube Android Player API (com.google.android.youtube.player, not served): the
// player's fragment. There is no YouTube service on this host: initialize hands out an in-memory
// player that keeps the style, the loaded video id and whether it plays, shown as a caption on a
// plain black view.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private final Player player = new Player();
    private TextView screen;

    public static YouTubePlayerFragment newInstance() {
        return new YouTubePlayerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        screen.setMinHeight(200);
        player.show();
        return screen;
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_APPLICATION_SIGNATURE);
        } else {
            listener.onInitializationSuccess(this, player, false);
        }
    }

    public YouTubePlayer.PlayerStyle getPlayerStyle() {
        return player.style;
    }

    public String getVideoId() {
        return player.videoId;
    }

    public boolean isPlaying() {
        return player.playing;
    }

    private class Player implements YouTubePlayer {
        PlayerStyle style = PlayerStyle.DEFAULT;
        String videoId;
        boolean playing;

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            this.style = style;
        }

        @Override
        public void a(String videoId) {
            this.videoId = videoId;
            playing = false;
            show();
        }

        @Override
        public void a() {
            playing = videoId != null;
            show();
        }

        void show() {
            if (screen != null) {
                screen.setText(videoId == null ? "" : (playing ? "\u25B6 " : "") + videoId);
            }
        }
    }
}
