/*
 * Defines the two-step contract for a footer row: createViewHolder builds the holder, and
 * bindViewHolder updates it for one of the FooterState values the wrapper adapter tracks.
 */
package com.welretra.radella.recyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class FooterCreator <VH extends RecyclerView.ViewHolder> {
    public enum FooterState {
        STATE_NO_FOOTER,    // not display
        STATE_LOAD_MORE,    // 加载更多
        STATE_LOAD_COMPLETE,// 全部加载完毕
        STATE_LOADING       // 正在加载
    }

    public abstract VH createViewHolder(ViewGroup parent);
    public abstract void bindViewHolder(VH holder, FooterState status);
}
