/*
 * Supplies generic settings-style rows to the multi-type adapter: any RowItem matches,
 * RowViewHolder inflates the row, and binding applies the item with one RowStyle shared by every
 * row of this delegate.
 */
package com.welretra.radella.ui.widget.item;

import android.view.ViewGroup;

import com.welretra.radella.recyclerview.MultiTypeAdapter;

public class RowDelegate extends MultiTypeAdapter.ItemProvider<RowViewHolder, RowItem> {
    private RowViewHolder.RowStyle style;

    public RowDelegate() {
        style = new RowViewHolder.RowStyle();
    }

    public RowDelegate(RowViewHolder.RowStyle style) {
        this.style = style;
    }

    @Override
    public boolean accepts(Object item) {
        return item instanceof RowItem;
    }

    @Override
    public RowViewHolder createViewHolder(ViewGroup parent) {
        return RowViewHolder.create(parent);
    }

    @Override
    public void onBind(RowItem item, RowViewHolder holder, int position) {
        holder.bind(item, style);
    }
}
