/*
 * Drives the thumbnail grid for a post being composed. Each entry in the media list becomes a tile
 * with a delete control, a duration label and a preview loaded by Glide. While the list holds
 * fewer than maxSelectable entries, a trailing add tile is appended after them. getItemCount and
 * getItemViewType agree on this layout, so the add tile sits at index images.size(). Taps go out
 * through OnAddClickListener and OnItemClickListener, and deletions edit the list in place before
 * calling the adapter's own b and f.
 */
package com.welretra.radella.ui.post.publishpost.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.k.b_2;
import com.welretra.radella.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishFilterImageAdapter extends RecyclerView.Adapter<PublishFilterImageAdapter.ImageViewHolder> {
    protected OnItemClickListener itemClickListener;
    /**
     * setImages keeps the list object it is given as is, so deletions made here also change the
     * caller's list.
     */
    private List<b_2> images = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public static final int VIEW_TYPE_ADD = 1;
    public static final int VIEW_TYPE_IMAGE = 2;

    /**
     * Minimum width and height in pixels, applied to each tile's image view when its holder is
     * created.
     */
    private int imageSize;
    /**
     * Upper bound on media entries; once the list reaches it, the add tile is dropped. Defaults to
     * 9.
     */
    private int maxSelectable = 9;
    private OnAddClickListener addListener;

    public PublishFilterImageAdapter(Context context, int imageSize, OnAddClickListener onAddClickListener) {
        this.context = context;
        this.imageSize = imageSize;
        this.inflater = LayoutInflater.from(context);
        this.addListener = onAddClickListener;
    }

    /**
     * The add tile is the slot right after the last media entry. With 3 entries it is position 3,
     * and with an empty list it is position 0, so an empty grid shows only the add tile.
     */
    private boolean isAddPosition(int pos) {
        int i = images.size() == 0 ? 0 : images.size();
        return pos == i;
    }

    public void setMaxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
    }

    /**
     * No change notification is issued here, so the grid keeps showing the old rows until the
     * adapter is refreshed.
     */
    public void setImages(List<b_2> images) {
        this.images = images;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        // The add tile shows the add icon and hides the delete control with INVISIBLE, which keeps
        // its layout space so both tile kinds line up.
        if (getItemViewType(position) == VIEW_TYPE_ADD) {
            holder.imageView.setImageResource(R.mipmap.addimg_1x);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addListener.onAddClick();
                }
            });
            holder.deleteLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // delete clicked.
                    final int position = holder.n();
                    if (position != RecyclerView.NO_POSITION) {
                        final int oldCount = getItemCount();
                        images.remove(position);
                        // The count stays the same only when the list was full. With maxSelectable
                        // 9 and 9 entries the count is 9, and after a removal 8 entries plus the
                        // returning add tile still give 9, so b gets the range from position to
                        // the end. Otherwise the count drops by one, and f runs for the removed
                        // slot before b.
                        if (getItemCount() == oldCount) {
                            b(position, oldCount - position);
                        } else {
                            f(position);
                            b(position, images.size());
                        }
                    }
                }
            });

            b_2 media = images.get(position);
            // A null entry leaves the tile with only the delete listener bound, so it keeps
            // whatever preview and label it showed before.
            if (media == null) {
                return;
            }
            int mediaType = media.e();
            int mimeType = com.luck.picture.lib.i.b_2.h(media.h());

            final String path;

            // cropped path unless compressed, then the compressed path, else the original
            if (media.x() && !media.w()) {
                path = media.b();
            } else if (media.w() || (media.x() && media.w())) {
                path = media.a();
            } else {
                path = media.g();
            }
            // The size is logged in kilobytes by integer division, so a file under 1024 bytes
            // shows as 0k.
            if (media.w()) {
                Log.i("compress image result:", new File(media.a()).length() / 1024 + "k");
                Log.i("压缩地址::", media.a());
            }

            Log.i("原图地址::", media.g());

            if (media.x()) {
                Log.i("裁剪地址::", media.b());
            }
            long duration = media.c();
            // The duration test further down sets the final visibility of this label.
            holder.durationText.setVisibility(mimeType == 2
                    ? View.VISIBLE : View.GONE);

            // Audio entries, whose type equals b() of that class, get the audio icon; every other
            // type gets the video icon.
            if (mediaType == com.luck.picture.lib.i.b_2.b()) {
                holder.durationText.setVisibility(View.VISIBLE);
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.picture_audio);
                com.luck.picture.lib.n.i.a(holder.durationText, drawable, 0);
            } else {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.video_icon);
                com.luck.picture.lib.n.i.a(holder.durationText, drawable, 0);
            }
            // Only a positive duration shows the label with formatted text; zero or a negative
            // value hides it.
            if (duration > 0) {
                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationText.setText(com.luck.picture.lib.n.c_2.b(duration));
            } else {
                holder.durationText.setVisibility(View.GONE);
            }

            // Audio entries show a fixed placeholder. Every other entry loads the chosen path
            // through Glide, with the default image set in the options.
            if (mediaType == com.luck.picture.lib.i.b_2.b()) {
                holder.imageView.setImageResource(R.drawable.audio_placeholder);
            } else {
                RequestOptions options = new RequestOptions()
                        .d()
                        .e(R.mipmap.default_welretra)
                        .diskCacheStrategy(DiskCacheStrategy.a);
                Glide.with(holder.itemView.getContext())
                        .load(path)
                        .apply(options)
                        .into(holder.imageView);
            }
            // The item listener is attached only if one is set at bind time, so a listener set
            // later reaches only tiles bound after that.
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int pos = holder.n();
                        itemClickListener.onItemClick(pos, v);
                    }
                });
            }
        }
    }

    /**
     * With maxSelectable 9, 3 entries give 4 items with the add tile last, and 9 entries give 9
     * items with no add tile.
     */
    @Override
    public int getItemCount() {
        if (images.size() < maxSelectable) {
            return images.size() + 1;
        } else {
            return images.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isAddPosition(position)) {
            return VIEW_TYPE_ADD;
        } else {
            return VIEW_TYPE_IMAGE;
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.post_publish_filter_image, parent, false);

        ImageViewHolder viewHolder = new ImageViewHolder(v);
        return viewHolder;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(int position, View view);
    }

    /**
     * The holder is an inner class so that its constructor can read the adapter's imageSize, which
     * is applied once when the holder is created.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView durationText;
        LinearLayout deleteLayout;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.fiv);
            imageView.setMinimumWidth(imageSize);
            imageView.setMinimumHeight(imageSize);
            deleteLayout = (LinearLayout) itemView.findViewById(R.id.ll_del);
            durationText = (TextView)itemView.findViewById(R.id.tv_duration);
        }
    }

    public interface OnAddClickListener {
        void onAddClick();
    }
}
