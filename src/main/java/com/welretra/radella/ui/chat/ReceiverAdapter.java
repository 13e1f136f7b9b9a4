/*
 * Item provider for ContactItem rows in a MultiTypeAdapter that reports row taps through the
 * public listener field.
 */
package com.welretra.radella.ui.chat;

import android.view.View;
import android.view.ViewGroup;

import com.welretra.radella.feedmodel.ContactItem;
import com.welretra.radella.recyclerview.MultiTypeAdapter;

public class ReceiverAdapter extends MultiTypeAdapter.ItemProvider<ReceiverViewHolder, ContactItem> {
    public interface OnReceiverClickListener {
        void onReceiverClick(ContactItem item);
    }

    public OnReceiverClickListener listener;

    @Override
    public boolean accepts(Object item) {
        return item instanceof ContactItem;
    }

    @Override
    public ReceiverViewHolder createViewHolder(ViewGroup parent) {
        ReceiverViewHolder viewHolder = ReceiverViewHolder.create(parent);

        // Set once for each created holder. It reads viewHolder.receiver at click time, so a
        // recycled row reports the contact bound last. While listener is null, taps are ignored.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReceiverClick(viewHolder.receiver);
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBind(ContactItem item, ReceiverViewHolder viewHolder, int position) {
        viewHolder.bind(item);
    }
}
