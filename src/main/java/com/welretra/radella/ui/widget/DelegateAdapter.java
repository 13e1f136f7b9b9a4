package com.welretra.radella.ui.widget;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple RecyclerView adapter.
 * <p>
 * It's not a specified adapter designed for specified list of data.
 * Instead, It supports the data binder which is a separate component, similar as View or ViewHolder.
 * You can take it as a component for RecyclerView container.
 * By default, it can able to handle a single data bind, multiple data list, and more.
 * You can implement your own DataBinder to reach your custom target.
 * <p/>
 * It's now only support bind data.
 * <p/>
 */
public class DelegateAdapter extends RecyclerView.Adapter {

    /**
     * Interface for RecyclerView adapter.
     * Use this interface to make source file to be more generic.
     */
    public interface AdapterDelegate {

        /**
         * Bind the data to current ViewHolder.
         *
         * @param holder   The current ViewHolder
         * @param position The position of the data
         */
        void bindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position);

        /**
         * Get item view type.
         * Like {@link RecyclerView.Adapter#getItemViewType(int)}
         *
         * @param position The position of data!
         * @return The view type
         */
        int getItemViewType(int position);

        /**
         * Get the amount of item in current adapter
         *
         * @return AdapterDelegate Size
         */
        int getItemCount();
    }

    /**
     * It's a binder which able to hold only one Data to bind
     *
     * @param <T>
     */
    public static class SingleItemDelegate<T> implements AdapterDelegate {
        /**
         * Shows item at position 0 with viewType, followed by the child delegate's items shifted
         * by one.
         */
        public ItemBinder<T> binder;
        public T item;
        private int viewType;
        public AdapterDelegate childDelegate;

        public SingleItemDelegate(int viewType) {
            this.viewType = viewType;
        }

        public void setItem(AdapterDelegate childDelegate, T item) {
            this.childDelegate = childDelegate;
            this.item = item;
        }

        @Override
        public void bindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (isHeaderPosition(position)) {
                bindItem(holder, item);
            } else if (childDelegate != null) {
                childDelegate.bindViewHolder(holder, childPosition(position));
            }
        }

        protected void bindItem(@NonNull RecyclerView.ViewHolder holder, T item) {
            if (binder != null) {
                binder.bindItem(holder, item);
            }
        }

        protected boolean isHeaderPosition(int position) {
            return position == 0;
        }

        protected int childPosition(int position) {
            // Maps adapter position 1 to child position 0.
            return position - 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return viewType;
            } else if (childDelegate != null) {
                return childDelegate.getItemViewType(childPosition(position));
            }
            // Reached only without a child, when getItemCount is already 0.
            return 0;
        }

        @Override
        public int getItemCount() {
            // The header counts only when the child has items: 3 child items give 4, and none give
            // 0.
            int childItemCount = childDelegate != null ? childDelegate.getItemCount() : 0;
            // 不存在子元素时, 不显示headPanel
            return childItemCount > 0 ? childItemCount + 1 : 0;
        }
    }

    /**
     * AdapterDelegate, it supports to handle the list of data
     *
     * @param <T>
     */
    public static class ListItemDelegate<T> implements AdapterDelegate {

        public int viewType;
        public ItemBinder<T> binder;
        public final List<T> items;

        public ListItemDelegate() {
            items = new ArrayList<>(1);
        }

        /**
         * Copies into the delegate's own list; null just clears it.
         */
        public void setItems(List<T> newItems) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
        }

        @Override
        public void bindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Out-of-range positions are ignored.
            if (position < 0 || position >= items.size()) {
                return;
            }
            bindItem(holder, items.get(position));
        }

        protected void bindItem(@NonNull RecyclerView.ViewHolder holder, T item) {
            if (binder != null) {
                binder.bindItem(holder, item);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * CompositeDelegate, supports for handling multiple sub AdapterDelegate
     */
    public static class CompositeDelegate implements AdapterDelegate {

        /**
         * After this list or any child's item count changes, recalculateOffsets must run before
         * positions are resolved again.
         */
        public final ArrayList<AdapterDelegate> delegates = new ArrayList<>();
        /**
         * Running totals of child counts: counts 2, 0, 3 give [2, 2, 5] and itemCount 5.
         */
        private ArrayList<Integer> offsets = new ArrayList<>();
        private int itemCount = 0;

        public void setDelegates(ArrayList<AdapterDelegate> delegates) {
            this.delegates.clear();
            if (delegates != null) {
                this.delegates.addAll(delegates);
            }
            recalculateOffsets();
        }

        public void recalculateOffsets() {
            itemCount = 0;
            offsets.clear();
            offsets.ensureCapacity(delegates.size());
            for (AdapterDelegate dataBinder : delegates) {
                itemCount += dataBinder.getItemCount();
                offsets.add(itemCount);
            }

        }

        protected Pair<AdapterDelegate, Integer> getDelegatePair(int groupPosition) {
            Pair<Integer, Integer> indexPair = resolveOffset(groupPosition);
            int dataIndex = indexPair.first;
            groupPosition = indexPair.second;
            AdapterDelegate dataBinder = dataIndex >= 0 && dataIndex < delegates.size() ? delegates.get(dataIndex) : null;
            // Null for positions past the total, or when a child's count shrank since the last
            // recalculation.
            if (dataBinder == null || groupPosition < 0 || groupPosition >= dataBinder.getItemCount()) {
                return null;
            }
            return new Pair<>(dataBinder, groupPosition);
        }

        /**
         * Returns the index of the first delegate whose running total exceeds position, plus the
         * position within it. With [2, 2, 5], position 3 gives (2, 1), and the empty delegate is
         * skipped because 3 < 2 fails. Past the end, the index equals the delegate count.
         */
        protected Pair<Integer, Integer> resolveOffset(int position) {
            int preOffset = 0;
            int i = 0;
            int newPosition = 0;
            while (i < offsets.size()) {
                int offset = offsets.get(i);
                if (position < offset) { // hit.
                    newPosition = position - preOffset;
                    break;
                }
                i++;
                preOffset = offset;
            }
            return new Pair<>(i, newPosition);
        }

        @Override
        public void bindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Pair<AdapterDelegate, Integer> delegatePair = getDelegatePair(position);
            if (delegatePair != null) {
                delegatePair.first.bindViewHolder(holder, delegatePair.second);
            }
        }

        @Override
        public int getItemViewType(int position) {
            Pair<AdapterDelegate, Integer> delegatePair = getDelegatePair(position);
            return delegatePair != null ? delegatePair.first.getItemViewType(delegatePair.second) : 0;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        /**
         * The adapter position of the first item of delegate index: with [2, 2, 5], getOffset(2)
         * is 2 and getOffset(0) is 0. Out-of-range indexes also give 0.
         */
        public int getOffset(int index) {
            int idx = index - 1;
            if (idx >= 0 && idx < offsets.size()) {
                return offsets.get(idx);
            }
            return 0;
        }
    }

    /**
     * Abstract Data Binder
     * You must be implement this by your own.
     *
     * @param <T> The Data type
     */
    public interface ItemBinder<T> {
        /**
         * Bind the data to current ViewHolder
         *
         * @param holder The bound ViewHolder
         * @param data   The bound data
         */
        void bindItem(@NonNull RecyclerView.ViewHolder holder, T data);
    }

    private AdapterDelegate delegate;
    private LayoutInflater inflater;

    public DelegateAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Triggers a full rebind of the list.
     */
    public void setDelegate(AdapterDelegate delegate) {
        this.delegate = delegate;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Falls back to the parent's context when the adapter was built without an inflater.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // The view type is used as the layout resource id, so every delegate must return layout
        // ids from getItemViewType.
        View view = inflater.inflate(viewType, parent, false);
        // An empty subclass, since ViewHolder is abstract; all binding goes through the delegate.
        return new RecyclerView.ViewHolder(view) {
        };
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AdapterDelegate dataBinder = delegate;
        if (dataBinder == null) {
            return;
        }
        dataBinder.bindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        AdapterDelegate dataBinder = delegate;
        if (dataBinder == null) {
            return 0;
        }
        return dataBinder.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        AdapterDelegate dataBinder = delegate;
        if (dataBinder == null) {
            return 0;
        }
        return dataBinder.getItemViewType(position);
    }
}
