/*
 * Item provider that lets a MultiTypeAdapter show QunEntry rows: it claims only QunEntry items,
 * inflates a GroupListViewHolder for each new row and hands each bound entry to that holder.
 */
package com.welretra.radella.ui.chat;

import android.view.ViewGroup;

import app.qun.QunEntry;

import com.welretra.radella.recyclerview.MultiTypeAdapter;

public class GroupListAdapter extends MultiTypeAdapter.ItemProvider<GroupListViewHolder, QunEntry> {
    @Override
    public boolean accepts(Object item) {
        return item instanceof QunEntry;
    }

    @Override
    public GroupListViewHolder createViewHolder(ViewGroup parent) {
        return GroupListViewHolder.create(parent);
    }

    @Override
    public void onBind(QunEntry item, GroupListViewHolder viewHolder, int position) {
        viewHolder.bind(item);
    }
}
