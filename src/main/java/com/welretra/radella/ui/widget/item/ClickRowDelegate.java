/*
 * Extends the layout-backed row delegate so that one child view, found by id in every newly
 * inflated row, forwards its clicks to an overridable onClick hook, while subclasses read the
 * bound row's payload through getData.
 */
package com.welretra.radella.ui.widget.item;

import android.view.View;
import android.view.ViewGroup;

public class ClickRowDelegate<T extends View, D> extends LayoutRowDelegate {
    private int viewId;
    /**
     * Overwritten by each createViewHolder call, so it points only at the clickable view of the
     * most recently created holder.
     */
    public T view;

    public ClickRowDelegate(int layoutRes, int viewId) {
        super(layoutRes);
        this.viewId = viewId;
    }

    public D getData(LayoutRowViewHolder holder) {
        return (D) holder.data;
    }

    @Override
    public boolean accepts(Object item) {
        return super.accepts(item);
    }

    @Override
    public LayoutRowViewHolder createViewHolder(ViewGroup parent) {
        LayoutRowViewHolder holder = super.createViewHolder(parent);
        // The base call has already run the onViewHolderCreated hook, so subclass setup there
        // happens before this listener is attached.
        view = holder.itemView.findViewById(viewId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickRowDelegate.this.onClick((T) v);
            }
        });
        return holder;
    }

    protected void onClick(T view) {

    }

    @Override
    protected void onViewHolderCreated(LayoutRowViewHolder holder) {
        super.onViewHolderCreated(holder);
    }

    @Override
    public void onBind(LayoutRowModel item, LayoutRowViewHolder holder, int position) {
        super.onBind(item, holder, position);
    }
}
