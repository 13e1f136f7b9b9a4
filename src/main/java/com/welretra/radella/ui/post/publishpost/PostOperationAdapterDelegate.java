/*
 * Connects PostOperation items to PostOperationViewHolder inside a MultiTypeAdapter. accepts
 * claims any PostOperation, and createViewHolder inflates a holder. bind routes partial-update
 * payloads so that a bitrate tick refreshes only the bandwidth display, while other payloads
 * rebind the row.
 */
package com.welretra.radella.ui.post.publishpost;

import android.view.ViewGroup;

import com.welretra.radella.background.PostOperation;
import com.welretra.radella.recyclerview.MultiTypeAdapter;

import java.util.List;

public class PostOperationAdapterDelegate extends MultiTypeAdapter.ItemProvider<PostOperationViewHolder, PostOperation> {
    @Override
    public boolean accepts(Object item) {
        return item instanceof PostOperation;
    }

    @Override
    public PostOperationViewHolder createViewHolder(ViewGroup parent) {
        return PostOperationViewHolder.create(parent);
    }

    @Override
    public void onBind(PostOperation item, PostOperationViewHolder holder, int position) {
        holder.bind(item);
    }

    @Override
    public void bind(PostOperation item, PostOperationViewHolder holder, int position, List payloads) {
        // BITRATE_UPDATE is matched by identity and handled at most once per list. Of all other
        // payloads, only the first reaches bindWithPayload: [BITRATE_UPDATE, X, BITRATE_UPDATE, Y]
        // calls updateBandwidth once and bindWithPayload(item, X) once. An empty list updates
        // nothing. A null list does a payload-less bind, which also reloads the preview image.
        if (payloads != null) {
            boolean updateBitrate = false;
            boolean bound = false;
            for (int i = 0; i < payloads.size(); i++) {
                Object payload = payloads.get(i);
                if (payload == PostOperation.BITRATE_UPDATE) {
                    if (!updateBitrate) {
                        holder.updateBandwidth(item);
                        updateBitrate = true;
                    }
                } else {
                    if (!bound) {
                        holder.bindWithPayload(item, payload);
                        bound = true;
                    }
                }
            }
        } else {
            holder.bindWithPayload(item, null);
        }
    }
}
