/*
 * Holds a list of items for a RecyclerView and arranges them as an optional header at position 0,
 * then the content items, then an optional loading footer. View types double as layout ids: the
 * footer's type is mFooterLayoutId and the header's is getHeaderLayoutId. prepareLoadMore attaches
 * a scroll listener. When a downward scroll reaches the last item, that listener shows the footer
 * and calls OnLoadMoreListener. While the footer is visible, further triggers are ignored until
 * appendData or setShowFooter(false) hides it. stopLoadMore detaches the listener.
 */
package com.welretra.radella.ui.common;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welretra.radella.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@Keep
public abstract class EndlessAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    private final List<T> mList = new ArrayList<>();
    private boolean mShowFooter = false;
    /**
     * Also used as the footer's view type, so a content view type equal to this id would be built
     * and bound as a footer.
     */
    private int mFooterLayoutId = R.layout.layout_loading;
    /**
     * Set in onAttachedToRecyclerView and cleared on detach; while it is empty, prepareLoadMore
     * and stopLoadMore do nothing.
     */
    private WeakReference<RecyclerView> mRecyclerViewWeakReference;
    /**
     * A single instance, so removing it and adding it again in prepareLoadMore can never leave two
     * copies registered.
     */
    private EndlessScrollListener mOnScrollListener = new EndlessScrollListener();
    private OnLoadMoreListener mOnLoadMoreListener;

    public boolean isFooter(int position) {
        // Only the last adapter position can be the footer, and only while mShowFooter is set.
        return position == getItemCount() - 1 && mShowFooter;
    }

    public int getDataSize() {
        return mList.size();
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * Makes the footer fill a whole grid row. With a span count of 3, the footer gets 3 and every
     * other position, header included, gets 1.
     */
    public void setSpanSizeLookupForManager(final GridLayoutManager manager) {
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return isFooter(position) ? manager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerViewWeakReference = new WeakReference<>(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerViewWeakReference = null;
    }

    private RecyclerView getAttachedRecyclerView() {
        return mRecyclerViewWeakReference != null ? mRecyclerViewWeakReference.get() : null;
    }

    public void cleanData() {
        synchronized (mList) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    public void appendDataAndClean(List<T> list) {
        synchronized (mList) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * The removed position is read before the flag is cleared, because getItemCount drops by one
     * afterwards. With 10 items, no header and the footer shown, the count is 11, so position 10
     * is removed. On insert, the flag is set first, so the count already includes the footer.
     * Asking for the current state again changes nothing.
     */
    public void setShowFooter(boolean show) {
        if (!show) {
            if (mShowFooter) {
                int position = getItemCount() - 1;
                mShowFooter = false;
                notifyItemRemoved(position);
            }
        } else {
            if (!mShowFooter) {
                mShowFooter = true;
                notifyItemInserted(getItemCount() - 1);
            }
        }
    }

    /**
     * The footer is hidden first so that start equals the header plus content count. With 10 items
     * and a footer, the footer at 10 is removed, then 5 new items are inserted at positions 10 to
     * 14.
     */
    protected void appendData(List<T> list) {
        synchronized (mList) {
            setShowFooter(false);
            int start = getItemCount();
            mList.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    /**
     * Removing before adding keeps repeated calls from registering the listener twice.
     */
    public void prepareLoadMore(){
        RecyclerView recyclerView = getAttachedRecyclerView();
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(mOnScrollListener);
            recyclerView.addOnScrollListener(mOnScrollListener);
        }
    }

    public void stopLoadMore(){
        RecyclerView recyclerView = getAttachedRecyclerView();
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(mOnScrollListener);
        }
    }

    @Override
    @Keep
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The footer type is tested before the header type, so a header layout id equal to the
        // footer's would produce a footer.
        if (viewType == mFooterLayoutId) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(mFooterLayoutId, parent, false);
            holder = new FooterViewHolder(view);
        } else if (viewType == getHeaderLayoutId()) {
            holder = onCreateHeaderViewHolder(parent);
        } else {
            holder = onCreateContentViewHolder(parent, viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Footer holders are bound to nothing; their inflated layout is shown as is.
        if (viewType != mFooterLayoutId) {
            if (viewType == getHeaderLayoutId()) {
                onBindHeaderViewHolder(holder);
            } else {
                onBindContentViewHolder((VH) holder, getContentItem(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return getContentItemCount() + getFooterCount() + getHeaderCount();
    }

    @Override
    @Keep
    public int getItemViewType(int position) {
        // With a header, 3 items and the footer shown, position 0 is the header and 1 to 3 are
        // content. Position 4 is the footer. Content positions are passed to
        // getContentItemViewType without the header offset removed.
        return position < getHeaderCount() ? getHeaderLayoutId() :
                position - getHeaderCount() < getContentItemCount() ? getContentItemViewType(position) : mFooterLayoutId;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private T getContentItem(int position) {
        int contentPosition = position - getHeaderCount();
        // Subtracts the header offset. It yields null for positions past the content, which
        // onBindViewHolder never requests for the footer.
        return contentPosition < getContentItemCount() ? mList.get(contentPosition) : null;
    }

    private int getContentItemCount() {
        return mList != null ? mList.size() : 0;
    }

    private long getContentItemId(int position) {
        return -1;
    }


    /**
     * Receives the adapter position, header included, and must not return the footer or header
     * layout id, or the item is treated as that type.
     */
    public abstract int getContentItemViewType(int position);

    protected abstract VH onCreateContentViewHolder(final ViewGroup parent, int viewType);

    protected abstract void onBindContentViewHolder(VH holder, T item);

    public void setFooterLayoutId(int footerLayoutId) {
        mFooterLayoutId = footerLayoutId;
    }

    private int getFooterCount() {
        return (mShowFooter ? 1 : 0);
    }

    private int getHeaderCount() {
        return (isHaveHeader() ? 1 : 0);
    }

    /**
     * Overriders that return true must also supply getHeaderLayoutId and onCreateHeaderViewHolder,
     * since the header's type and holder come from them.
     */
    protected boolean isHaveHeader() {
        return false;
    }

    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    protected int getHeaderLayoutId() {
        return -1;
    }

    @Keep
    class EndlessScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A visible footer means a load is still pending, so no further onLoadMore calls
            // happen until it is hidden.
            if (mShowFooter) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Only downward scrolls (dy > 0) can trigger loading. For other layout managers,
            // firstVisibleItem stays 0.
            if (layoutManager != null && dy > 0) {
                int firstVisibleItem = 0;
                if (layoutManager instanceof GridLayoutManager) {
                    firstVisibleItem = ((GridLayoutManager) layoutManager)
                            .findFirstVisibleItemPosition();
                } else if (layoutManager instanceof LinearLayoutManager) {
                    firstVisibleItem = ((LinearLayoutManager) layoutManager)
                            .findFirstVisibleItemPosition();
                }
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();

                // For example, first visible 15, 5 children attached and 20 items gives 20 >= 20,
                // which triggers a load.
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    setShowFooter(true);
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                }
            }
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
