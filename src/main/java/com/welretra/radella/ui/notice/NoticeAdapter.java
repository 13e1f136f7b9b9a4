package com.welretra.radella.ui.notice;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.uikit.UrlImageView;

import java.util.ArrayList;

class NoticeAdapter<T> extends RecyclerView.g_2 {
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
    public RecyclerView.f0 b(ViewGroup parent, int viewType) {
        UINoticeCell cell = (UINoticeCell) inflater.inflate(layoutRes, parent, false);
        cell.setDelegate(delegate);
        cell.setImageRes(imageRes);
        return new RecyclerView.f0(cell) {
        };
    }
    @Override
    public void b(RecyclerView.f0 holder, int position) {
        UINoticeCell cell = (UINoticeCell) holder.a_5;
        T item = position < items.size() ? items.get(position) : null;
        //  Used by UINoticeCell for our event dispatching.
        cell.item = item;
        binder.bindItem(cell, item);
    }
    @Override
    public int b() {
        return items.size();
    }    @Override
    public int b(int position) {
        return layoutRes;
    }
}
