/*
 * Shows MusicInfo rows in a multi-type RecyclerView list and drives one shared MusicPlayer to play
 * previews. The adapter keeps a single selected item for all rows. Binding a row whose musicid
 * matches that selection, and whose status is false, shows the choose button and starts playback;
 * every other row shows the idle play icon. A row tap toggles the selection, reports it through
 * MusicActionListener, and stops the player on deselect. Favorite, detail and choose taps go to
 * the same listener. startPlayback does nothing until initPlayer has created the player.
 */
package com.welretra.radella.ui.music;

import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.locale.UrlHelper;

import com.sytavik.welretra.lib.GlideHelper;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.welretra.radella.R;
import com.welretra.radella.recyclerview.MultiTypeAdapter;

public class MusicAdapter extends MultiTypeAdapter.ItemProvider<MusicAdapter.MusicViewHolder, MusicInfo> {

    private MusicPlayer player;
    /**
     * Read only inside the view holder constructor, so a change affects holders created
     * afterwards; rows that already exist keep their action layout as it was.
     */
    private boolean hideActions;

    /**
     * One selection shared by every row and compared by musicid, so a different MusicInfo instance
     * with the same id also counts as selected.
     */
    private MusicInfo selectedMusic;

    public void setHideActions(boolean hideActions) {
        this.hideActions = hideActions;
    }

    class MusicViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private ImageView playButton;
        private TextView titleView;
        private TextView descriptionView;
        private TextView durationView;
        private View actionLayout;
        private ImageView favoriteButton;
        private ImageView detailButton;
        private Button chooseButton;
        private ProgressBar downloadProgress;

        public MusicViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.music_bg);
            playButton = itemView.findViewById(R.id.music_play);
            titleView = itemView.findViewById(R.id.music_title);
            descriptionView = itemView.findViewById(R.id.music_name);
            durationView = itemView.findViewById(R.id.music_duration);
            actionLayout = itemView.findViewById(R.id.music_action);
            favoriteButton = itemView.findViewById(R.id.music_favorite);
            detailButton = itemView.findViewById(R.id.music_detail);
            chooseButton = itemView.findViewById(R.id.music_choose);
            downloadProgress = itemView.findViewById(R.id.down_progressbar);
            if (hideActions) {
                actionLayout.setVisibility(View.GONE);
            }
        }

        public void bind(MusicInfo info) {
            GlideHelper.getRequestManager(coverImage.getContext())
                    .load(UrlHelper.resolveUrl(info.imageurl))
                    .placeholder(R.mipmap.music_default_icon)
                    .into(coverImage);
            titleView.setText(info.title);
            descriptionView.setText(info.description);
            durationView.setText(info.duration);
            // Hidden on every bind so a recycled view does not keep a spinner from its previous
            // row; startPlayback shows it again for the selected row.
            downloadProgress.setVisibility(View.GONE);
            if (selectedMusic != null && selectedMusic.musicid == info.musicid && info.status == false) {
                chooseButton.setVisibility(View.VISIBLE);
                playButton.setImageResource(R.mipmap.music_play_1);
                // The click handler never starts playback itself; playback starts here when the
                // listener causes a rebind (the fragment calls notifyDataSetChanged), and each
                // later rebind of the selected row calls play again from the start.
                startPlayback(info, downloadProgress);

            } else {
                playButton.setImageResource(R.mipmap.music_play_0);
                chooseButton.setVisibility(View.GONE);
            }
            if (info.isfavorite) {
                favoriteButton.setImageResource(R.mipmap.favorites_gray1);
            } else {
                favoriteButton.setImageResource(R.mipmap.favorites_gray0);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items with status true ignore taps, so they can never become the selection.
                    if(info.status){
                        return;
                    }
                    // With no listener set, a tap changes nothing, not even the selection.
                    if (listener != null) {
                        // Tapping the selected item again deselects it
                        if (selectedMusic != null && selectedMusic.musicid == info.musicid) {
                            selectedMusic = null;
                        } else {
                            selectedMusic = info;
                        }
                        // Called after selectedMusic is updated, so a rebind triggered by the
                        // listener already sees the new selection.
                        listener.onPlayClick(info);

                        if (selectedMusic == null) {
                            playButton.setImageResource(R.mipmap.music_play_0);
                            // Only deselection stops the player here; switching to another item
                            // relies on play() stopping and resetting the current stream.
                            stopPlayer();
                        } else {
                            playButton.setImageResource(R.mipmap.music_play_1);
                        }
                    }
                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reuses the row's click handler so both targets share the toggle logic.
                    itemView.callOnClick();
                }
            });
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFavoriteClick(info);
                    }
                }
            });
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDetailClick(info);
                    }
                }
            });
            chooseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Playback stops before the download request is passed on.
                        stopPlayer();
                        listener.onDownloadClick(info);
                    }
                }
            });
        }
    }

    /**
     * After this, startPlayback returns early because getPlayer() is null until initPlayer runs
     * again.
     */
    public void releasePlayer(){
        player.release();
    }
    public void stopPlayer(){
        player.stop();
    }


    /**
     * Creates a new wrapper and MediaPlayer; startPlayback can play only after this has run.
     */
    public void initPlayer(){
        player = new MusicPlayer();
        player.createPlayer();
    }

    public void pausePlayer(){
        player.pause();
    }

    @Override
    public boolean accepts(Object data) {
        return (data instanceof MusicInfo);
    }

    @Override
    public MusicViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View onflowItemView = inflater.inflate(R.layout.music_item, parent, false);
        return new MusicViewHolder(onflowItemView);
    }

    @Override
    public void onBind(MusicInfo data, MusicViewHolder viewHolder, int position) {
        viewHolder.bind(data);
    }


    public void startPlayback(final MusicInfo music, final ProgressBar progressBar) {

        if(player == null || player.getPlayer() == null){
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        // Replaced on every call, so only the most recently passed progress bar is hidden when
        // preparation completes.
        player.getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                progressBar.setVisibility(View.GONE);
            }
        });

        player.play(music);

    }

    /**
     * Only clears the field; rows keep their current icons until they are rebound.
     */
    public void clearSelection() {
        selectedMusic = null;
    }

    public static interface MusicActionListener {
        public void onDetailClick(MusicInfo data);

        public void onFavoriteClick(MusicInfo data);

        public void onDownloadClick(MusicInfo data);

        public void onPlayClick(MusicInfo data);
    }

    private MusicActionListener listener;

    public void setListener(MusicActionListener listener) {
        this.listener = listener;
    }

}
