/*
 * Binds each item, cast to FeedItemViewModel, to a row with the poster's username and the post
 * text. When a channel has been set and its host id equals the poster's id, the name is put into
 * the channel_host_post string. Rows are inflated from the activity, while context supplies that
 * string. setChannel does not notify.
 */
package com.welretra.radella.ui.contacts.channel;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.waynell.videolist.a.b.a_2;
import com.welretra.radella.R;
import com.welretra.radella.model.HomeModel.item.FeedItemViewModel;
import com.welretra.radella.model.bean.ChannelDetailBean;
import com.welretra.radella.model.bean.Feeds;

import java.util.List;

/** The posts of a channel (ChannelActivity): poster and text a row. */
public class ChannelFeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every item must be a FeedItemViewModel, or the cast in onBindViewHolder throws
     * ClassCastException.
     */
    private final List<a_2> items;
    private final Context context;
    private final Activity activity;
    /**
     * Null until setChannel is called; while it is null, no post is marked.
     */
    private ChannelDetailBean.ChannelResultBean channel;

    public ChannelFeedsAdapter(List<a_2> items, Context context, Activity activity) {
        this.items = items;
        this.context = context;
        this.activity = activity;
    }

    public void setChannel(ChannelDetailBean.ChannelResultBean channel) {
        this.channel = channel;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_channel_feed, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Feeds.FeedsItem feed = ((FeedItemViewModel) items.get(position)).getItem();
        // A post with no real poster shows an empty name and is never marked.
        String poster = feed.getRealPoster() == null ? "" : feed.getRealPoster().getUsername();
        // A post of the channel's host is marked as the host's.
        if (channel != null && channel.getHost() != null && feed.getRealPoster() != null
                && channel.getHost().getId() != null && channel.getHost().getId().equals(feed.getRealPoster().getId())) {
            // The poster's username is the format argument of channel_host_post.
            poster = context.getString(R.string.channel_host_post, poster);
        }
        ((TextView) holder.itemView.findViewById(R.id.poster)).setText(poster);
        ((TextView) holder.itemView.findViewById(R.id.content)).setText(feed.getContent());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
