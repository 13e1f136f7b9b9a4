/*
 * Feeds a recycler view from a list of post content. Media posts use a caller-given layout id as
 * their view type, and ad posts use the ad layout. Media cells receive the shared image settings,
 * event listener and data bind strategy when they are created, and later bind items by index.
 * Clicks come back through the image listener methods and reach an optional item click listener
 * together with a copy of the list. An optional local broadcast receiver removes posts that match
 * a block id and records that id. setInflater must be called before any media cell is created.
 */
package com.welretra.radella.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.protocol.model.AdPost;
import com.sytavik.welretra.protocol.model.MediaPost;
import com.sytavik.welretra.protocol.model.PostContent;
import com.welretra.radella.R;
import com.welretra.radella.ad.AdCell;
import com.welretra.radella.ad.AdViewHolder;
import com.welretra.radella.ad.GoogleAd;
import com.welretra.uikit.UrlImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PostListAdapter<T extends PostContent> 
extends RecyclerView.Adapter<RecyclerView.ViewHolder> 
implements PostCell.ImageListener<T>
{
    /**
     * Any non-empty payload list triggers the partial rebind path; refreshItems sends this value.
     */
    public static Integer PAYLOAD_REBIND = 1;

    private LayoutInflater inflater;
    private UrlImageView.GlideConfig glideRes = null;
    /**
     * setItems copies into this list, but getItems returns the live list, so outside changes to it
     * need a matching notify call.
     */
    private ArrayList<T> items = new ArrayList<>(128);
    private int mediaLayoutId;
    private PostCell.CellEventListener<T> cellBinder;
    private PostCell.DataBindStrategy<T> cellStrategy;
    private ItemClickListener<T> itemClickListener;
    private BlockFilter<T> blockFilter;
    private boolean receiverRegistered = false;
    /**
     * Holds each block id that was processed, including ids that matched no post.
     */
    public Set<Long> blockedPostIds = new androidx.collection.ArraySet<>(5);
    
    public PostListAdapter(int layoutId)
    {
        this.mediaLayoutId = layoutId;
    }

    public ArrayList<T> getItems()
    {
        return items;
    }

    public void setItems(List<T> list)
    {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The media layout id doubles as the view type, so onCreateViewHolder can inflate it
        // directly. It must therefore differ from the ad layout and from 0, which is the type for
        // items that are neither media nor ad.
        Object o = items.get(position);
        if (o instanceof MediaPost) {
            return mediaLayoutId;
        }
        if (o instanceof AdPost){
            return R.layout.list_ad;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, @LayoutRes int layout)
    {
        // Listeners, strategy and image settings are attached once, when a cell is created. Later
        // calls to setCellBinder or setGlideRes only reach cells created afterwards.
        if (layout == mediaLayoutId) {
            RecyclerView.ViewHolder viewHolder = UIPostCell.createViewHolder(inflater, parent, layout);
            PostCell postCell = (PostCell) viewHolder.itemView;
            postCell.setGlideRes(this.glideRes);
            postCell.setListeners(this.cellBinder, this);
            postCell.setDataBindStrategy(cellStrategy);
            return viewHolder;
        }
        if (layout == R.layout.list_ad) {
            AdCell adCell =  new AdCell(parent.getContext());
            RecyclerView.ViewHolder viewHolder = new AdViewHolder(adCell);
            // The ad cell is built in code rather than inflated, so it is given full-width,
            // wrap-content layout parameters here.
            viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            return viewHolder;
        }
        
        return null;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder)
    {
        View view = viewHolder.itemView;
        if (view instanceof PostCell) {
            PostCell postCell = (PostCell) view;
            // Re-enables the like control on recycle, so a cell reused for another item does not
            // keep a disabled like control.
            postCell.setLikeEnabled(true);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index)
    {
        View view = viewHolder.itemView;
        if (view instanceof PostCell) {
            PostCell postCell = (PostCell) view;
            postCell.setUserInfo(items.get(index));

        }else  if (view instanceof AdCell) {
            ((AdViewHolder)viewHolder).bind(view.getContext(), (GoogleAd) items.get(index));
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads)
    {
        View view = viewHolder.itemView;
        if (view instanceof PostCell) {
            PostCell postCell = (PostCell) view;
            // For media cells, a non-empty payload only sets post type 1 and skips the full bind.
            // Ad cells always rebind fully.
            if (payloads != null && !payloads.isEmpty()) {
                postCell.setPostType(1);
            } else {
                this.onBindViewHolder(viewHolder, position);
            }

        } else  if (view instanceof AdCell) {
            ((AdViewHolder)viewHolder).bind(view.getContext(), (GoogleAd) items.get(position));
        }
    }

    public void setGlideRes(UrlImageView.GlideConfig res) {
        this.glideRes = res;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public interface BlockFilter<T> {
        boolean shouldBlock(T post, long blockId);
    }

    public void setBlockReceiverEnabled(Context context, boolean enabled, BlockFilter<T> blockFilter)
    {
        // The registered flag keeps repeated enable or disable calls from registering or
        // unregistering twice. The filter is replaced on every call, even one that changes nothing
        // else.
        androidx.localbroadcastmanager.content.LocalBroadcastManager instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        if (enabled && !this.receiverRegistered) {
            this.receiverRegistered = true;
            instance.registerReceiver(this.blockReceiver, new IntentFilter("BlockPostAction"));
        } else if (!enabled && this.receiverRegistered) {
            this.receiverRegistered = false;
            instance.unregisterReceiver(this.blockReceiver);
        }
        this.blockFilter = blockFilter;
    }

    public void setCellBinder(PostCell.CellEventListener<T> cellBinder, PostCell.DataBindStrategy<T> cellStrategy) {
        this.cellBinder = cellBinder;
        this.cellStrategy = cellStrategy;
    }

    @Override
    public void onImageClick(UIPostCell cell, T item, List infos, int index)
    {
        // The item is found by equality in the current list. An item no longer present, for
        // example one just removed by a block, is ignored.
        int postIndex = items.indexOf(item);
        if (postIndex == -1) {
            return;
        }

        if (itemClickListener != null) {
            // The listener receives a copy of the list, so changes it makes do not touch the
            // adapter's items.
            itemClickListener.onItemClickAt(new ArrayList<>(items), postIndex, items.get(postIndex), index);
        }
    }

    @Override
    public void onItemClick(UIPostCell cell, T item)
    {
        int postIndex = items.indexOf(item);
        if (postIndex == -1) {
            return;
        }
        
        if (itemClickListener!= null) {
            itemClickListener.onItemClick(new ArrayList<>(items), postIndex, items.get(postIndex));
        }
    }

    private BroadcastReceiver blockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing extra yields 0, which removeBlockedPost treats as nothing to do.
            final long blockId = intent.getLongExtra("BlockPostIDKey", 0L);
            removeBlockedPost(blockId);
        }
    };

    private void removeBlockedPost(long blockId)
    {
        final int size = items.size();
        // Returns without recording the id when the list is empty, no filter is set, or the id is
        // not positive.
        if (size <= 0 || blockFilter == null || blockId <= 0) {
            return;
        }
        
        // The index advances only when nothing is removed, because a removal shifts the next item
        // into the current slot. Example: in [A, B, C] with A and B blocked, index 0 is removed
        // twice and C is kept. Non-media items are never passed to the filter.
        for (int i =0; i < items.size();) {
            T item = items.get(i);
            if (!(item instanceof MediaPost)) {
                ++i;
                continue;
            }
            
            if (blockFilter.shouldBlock(item, blockId)) {
                items.remove(i);
            } else {
                ++i;
            }
        }
        // A full data change is reported only when at least one item was removed.
        if (size != items.size()) {
            this.notifyDataSetChanged();
        }
        blockedPostIds.add(blockId);
    }

    public void setItemClickListener(ItemClickListener<T> listener)
    {
        itemClickListener = listener;
    }

    public void clearItems()
    {
        items.clear();
        notifyDataSetChanged();
    }

    public interface ItemClickListener<T> {

        void onItemClick(List<T> list, int index, T item);

        void onItemClickAt(List<T> list, int index, T item, int imageIndex);
    }

    public void refreshItems()
    {
        if (items.isEmpty()) {
            return;
        }
        // Sends the rebind payload to every position, so media cells take the partial post-type
        // update instead of a full bind.
        notifyItemRangeChanged(0, items.size(), PAYLOAD_REBIND);
    }
}
