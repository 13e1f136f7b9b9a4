/*
 * Shows a list of items as RecyclerView rows, each inflated from one layout as a UINoticeCell. The
 * inflater, layoutRes, delegate, binder and imageRes must be set before the list first asks for
 * views. Items are filled in through the binder.
 */
package com.welretra.radella.ui.notice;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.uikit.UrlImageView;

import java.util.ArrayList;

class NoticeAdapter<T> extends RecyclerView.Adapter {
    public interface ItemBinder<T> {
        void bindItem(UINoticeCell cell, T item);
    }
    public LayoutInflater inflater;
    public int layoutRes;
    public UINoticeCell.CellDelegate<T> delegate;
    public ArrayList<T> items = new ArrayList<>(16);
    public ItemBinder<T> binder;
    public UrlImageView.GlideConfig imageRes;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UINoticeCell cell = (UINoticeCell) inflater.inflate(layoutRes, parent, false);
        cell.setDelegate(delegate);
        cell.setImageRes(imageRes);
        return new RecyclerView.ViewHolder(cell) {
        };
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UINoticeCell cell = (UINoticeCell) holder.itemView;
        // A position past the end of items binds a null item instead of throwing.
        T item = position < items.size() ? items.get(position) : null;
        //  Used by UINoticeCell for our event dispatching.
        cell.item = item;
        binder.bindItem(cell, item);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }    @Override
    public int getItemViewType(int position) {
        // Returning the layout id as the view type gives every row the same type.
        return layoutRes;
    }
}
