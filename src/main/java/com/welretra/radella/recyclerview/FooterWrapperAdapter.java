/*
 * Wraps another RecyclerView adapter and appends one footer row after its items. The footer's look
 * comes from a FooterCreator and its content follows a FooterState. Positions below the inner item
 * count, and holders not of the footer view type, go straight to the inner adapter; the footer
 * sits at the position equal to that count. A weakly held observer registered on the inner adapter
 * relays its change notices unchanged, which works because the footer is always last, so inner
 * positions never shift. release unregisters that observer and clears the inner adapter.
 */
package com.welretra.radella.recyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.recyclerview.FooterCreator.FooterState;

import java.lang.ref.WeakReference;
import java.util.List;

class FooterWrapperAdapter  extends RecyclerView.Adapter {
    /**
     * View type reserved for the footer. An inner view type with this same value would be handled
     * as the footer in the attach, detach, recycle and failed-recycle callbacks.
     */
    private static final int FOOTER_VIEW_TYPE = Integer.MAX_VALUE - 1;
    RecyclerView.Adapter innerAdapter;
    /**
     * Starts as STATE_LOAD_MORE, so a new wrapper shows a footer until setState says otherwise.
     */
    private FooterState footerState ;
    private FooterCreator footerCreator;
    WrapperObserver observer;

    public FooterWrapperAdapter(RecyclerView.Adapter inner){
        footerCreator = new DefaultFooterCreator();
        footerState = FooterState.STATE_LOAD_MORE;
        innerAdapter = inner;
        observer = new WrapperObserver(this);
        innerAdapter.registerAdapterDataObserver(observer);
        // Copies the inner adapter's stable-id flag through super, bypassing this class's override
        // so the inner adapter is not modified here.
        super.setHasStableIds(innerAdapter.hasStableIds());
    }

    private boolean hasFooter(){
        return footerState != FooterState.STATE_NO_FOOTER;
    }

    public void setFooterCreator(FooterCreator footerCreator) {
        this.footerCreator = footerCreator;
    }

    private boolean isFooterType(int viewType){
        return viewType == FOOTER_VIEW_TYPE;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer type yields a footer holder only while a footer is shown; otherwise the type
        // is passed to the inner adapter.
        if(hasFooter() && isFooterType(viewType)){
            return this.footerCreator.createViewHolder(parent);
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if(isFooterType(holder.getItemViewType()))
            return;
        innerAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if(isFooterType(holder.getItemViewType()))
            return;
        innerAdapter.onViewDetachedFromWindow(holder);
    }

    /**
     * After this call the wrapper stops relaying inner changes. Every other method reads
     * innerAdapter, so this must be the last call on the wrapper.
     */
    public void release(){
        if(innerAdapter != null){
            if( observer != null) {
                innerAdapter.unregisterAdapterDataObserver(observer);

            }
        }

        innerAdapter = null;
        observer = null;
    }

    public FooterCreator getFooterCreator() {
        return footerCreator;
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    protected void onInnerChanged(){
        notifyDataSetChanged();
    }

    /**
     * True for the slot just after the last inner item: with 3 inner items and a footer shown,
     * position 3 is the footer.
     */
    private boolean isFooterPosition(int position){
        return hasFooter() && innerAdapter.getItemCount() == position;
    }
    /**
     * Compares item counts before and after the change to send the smallest notice. With 5 inner
     * items, LOAD_MORE to NO_FOOTER goes from 6 to 5 and removes position 5. NO_FOOTER to LOADING
     * goes from 5 to 6 and inserts position 5. LOAD_MORE to LOADING keeps 6 and changes position
     * 5. Equal counts always mean a footer before and after, since setting the same state returns
     * early.
     */
    public void setState(FooterState footerState) {
        if(this.footerState == footerState)
            return;

        // Checked before footerState changes, so a rejected call leaves the adapter as it was.
        if(footerState != FooterState.STATE_NO_FOOTER &&
                this.footerCreator == null){
            throw new IllegalArgumentException("you should set a footer creator first!");
        }

        int oldCount = getItemCount();
        this.footerState = footerState;
        int newCount = getItemCount();
        if(oldCount > newCount){
            notifyItemRemoved(oldCount - 1);
        }else if(oldCount < newCount){
            notifyItemInserted(newCount - 1);
        }else {
            // count两个相同
            notifyItemChanged(oldCount - 1);
        }
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(isFooterPosition(position)){
            footerCreator.bindViewHolder(holder, footerState);
        }else{
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        if(hasFooter()){
            return innerAdapter.getItemCount() + 1;
        }
        return innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if(isFooterPosition(position)){
            return FOOTER_VIEW_TYPE;
        }
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if(isFooterPosition(position)){
            // As in the two-argument bind, the footer ignores payloads and is rebound from
            // footerState alone.
            footerCreator.bindViewHolder(holder, footerState);
        }else{
            innerAdapter.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if(isFooterType(holder.getItemViewType()))
            return;
        innerAdapter.onViewRecycled(holder);
    }

    @Override
    public long getItemId(int position) {
        if(isFooterPosition(position)){
            // The footer has no id, even when the inner adapter uses stable ids.
            return RecyclerView.NO_ID;
        }
        return innerAdapter.getItemId(position);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // The footer gets the base adapter's behaviour; only inner holders are handed to the inner
        // adapter.
        if(isFooterType(holder.getItemViewType()))
            return super.onFailedToRecycleView(holder);
        return innerAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // RecyclerView.Adapter refuses to change the stable-id flag while observers are
        // registered. So the wrapper's own observer is detached from the inner adapter around the
        // change, and re-attached in finally even if the inner call throws.
        super.setHasStableIds(hasStableIds);
        innerAdapter.unregisterAdapterDataObserver(observer);
        try {
            innerAdapter.setHasStableIds(hasStableIds);
        } finally {
            innerAdapter.registerAdapterDataObserver(observer);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Inner positions equal wrapper positions because the footer comes after all inner items, so
     * ranges pass through unchanged; the other relays below rely on the same fact.
     */
    protected void onInnerItemRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart, itemCount);
    }

    protected void onInnerItemRangeRemoved(int positionStart, int itemCount) {
        notifyItemRangeRemoved(positionStart, itemCount);
    }

    protected void onInnerItemRangeInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }

    protected void onInnerItemRangeChanged(int positionStart, int itemCount, Object payload) {
        notifyItemRangeChanged(positionStart, itemCount, payload);
    }

    /**
     * Only single-item moves are forwarded.
     */
    protected void onInnerItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        if(itemCount != 1)
            throw new IllegalStateException("itemCount should be always 1  (actual: " + itemCount + ")" );
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Holds the wrapper through a WeakReference, so the inner adapter's observer list alone does
     * not keep the wrapper reachable. Once the wrapper is collected, each callback does nothing.
     */
    private static final class WrapperObserver extends  RecyclerView.AdapterDataObserver {
        private WeakReference <FooterWrapperAdapter> wrapperRef ;
        public WrapperObserver(FooterWrapperAdapter wrapper){
            wrapperRef = new WeakReference<>(wrapper);
        }
        @Override
        public void onChanged() {
            FooterWrapperAdapter wrapper = wrapperRef.get();
            if (wrapper != null) {
                wrapper.onInnerChanged();
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            FooterWrapperAdapter wrapper = wrapperRef.get();
            if (wrapper != null) {
                wrapper.onInnerItemRangeInserted(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            FooterWrapperAdapter wrapper = wrapperRef.get();
            if (wrapper != null) {
                wrapper.onInnerItemRangeRemoved(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            FooterWrapperAdapter wrapper = wrapperRef.get();
            if (wrapper != null) {
                wrapper.onInnerItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            FooterWrapperAdapter wrapper = wrapperRef.get();
            if (wrapper != null) {
                wrapper.onInnerItemRangeChanged(positionStart, itemCount, payload);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            FooterWrapperAdapter wrapper = wrapperRef.get();
            if (wrapper != null) {
                wrapper.onInnerItemRangeMoved(fromPosition, toPosition, itemCount);
            }
        }
    }
}
