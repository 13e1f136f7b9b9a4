/*
 * Binds a list of video file paths to grid cells. Each cell inflates video_thumb_item and shows a
 * mini thumbnail decoded from its file, or a placeholder when decoding yields null. A tap reports
 * that cell's path to the listener. The adapter keeps a reference to the list it was given, so
 * item count and positions follow that list.
 */
package com.welretra.radella.ui.post;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;

import java.util.List;

/** The device's videos as a grid of thumbnails (VideoFolderActivity); a tap picks the video. */
public class VideoThumbAdapter extends RecyclerView.Adapter<VideoThumbAdapter.ThumbHolder> {

    public interface OnVideoClickListener {
        void onVideoPicked(String path);
    }

    private final List<String> videoPaths;
    private final OnVideoClickListener listener;

    public VideoThumbAdapter(List<String> videoPaths, OnVideoClickListener listener) {
        this.videoPaths = videoPaths;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThumbHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_thumb_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
        final String path = videoPaths.get(position);
        // Decoded synchronously on every bind, so scrolling back to a position decodes the file
        // again; null when the file cannot be read as a video.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumb != null) {
            holder.thumb.setImageBitmap(thumb);
        } else {
            holder.thumb.setImageResource(R.drawable.video_thumb_placeholder);
        }
        // The click listener is set again on each bind, so a recycled holder reports the path of
        // the position it now shows, not the one it was created for.
        holder.itemView.setOnClickListener(v -> listener.onVideoPicked(path));
    }

    @Override
    public int getItemCount() {
        return videoPaths.size();
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;

        ThumbHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
        }
    }
}
