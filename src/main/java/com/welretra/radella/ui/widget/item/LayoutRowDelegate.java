/*
 * Supplies rows to the multi-type adapter from a single layout resource. A model matches only when
 * its type equals that resource id. The row is inflated from that layout, and binding copies the
 * model's data payload into the holder so later code can read it from there.
 */
package com.welretra.radella.ui.widget.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.recyclerview.MultiTypeAdapter;

public class LayoutRowDelegate extends MultiTypeAdapter.ItemProvider<LayoutRowDelegate.LayoutRowViewHolder, LayoutRowDelegate.LayoutRowModel> {
    protected int layoutRes;

    public LayoutRowDelegate(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Override
    public boolean accepts(Object item) {
        // The type field doubles as the layout id, so several delegates can coexist, each
        // accepting only models tagged with its own resource.
        return item instanceof LayoutRowModel && ((LayoutRowModel) item).type == layoutRes;
    }

    @Override
    public LayoutRowViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // context and layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        LayoutRowViewHolder layoutRowViewHolder = new LayoutRowViewHolder(view);
        onViewHolderCreated(layoutRowViewHolder);
        return layoutRowViewHolder;
    }

    @Override
    public void onBind(LayoutRowModel item, LayoutRowViewHolder holder, int position) {
        holder.data = item.data;
    }

    protected void onViewHolderCreated(LayoutRowViewHolder holder) {

    }

    public static class LayoutRowModel {
        public int type;
        public Object data;

        public LayoutRowModel(int type) {
            this.type = type;
        }
    }

    public static class LayoutRowViewHolder extends RecyclerView.ViewHolder {
        public Object data;
        public Object extra;

        public LayoutRowViewHolder(View itemView) {
            super(itemView);
        }
    }
}
