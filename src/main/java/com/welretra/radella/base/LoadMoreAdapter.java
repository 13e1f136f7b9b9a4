/*
 * Adds one progress row after the data rows while hasMore is true, and shows or hides its spinner
 * as loading changes. getItemCount() counts that extra row, getItemViewType() gives its position
 * TYPE_LOAD_MORE, onCreateViewHolder() builds a ProgressBar holder for it, and onBindViewHolder()
 * sets its visibility. Because the row is always last, data positions reach the subclass
 * unchanged.
 */
package com.welretra.radella.base;

import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter with a loading row at its end while more pages may come (hasMore()); the screen
 * sets loading while a page is on its way. Subclasses give their rows through getDataCount(),
 * getDataViewType(), onCreateDataViewHolder() and onBindDataViewHolder().
 */
public abstract class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Reserved for the progress row: a subclass's getDataViewType() must return other values, or
     * its rows get a ProgressBar holder.
     */
    public static final int TYPE_LOAD_MORE = -1;
    private boolean hasMore = true;
    private boolean loading;

    protected abstract int getDataCount();

    protected int getDataViewType(int position) {
        return 0;
    }

    protected abstract RecyclerView.ViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType);

    protected abstract void onBindDataViewHolder(@NonNull RecyclerView.ViewHolder holder, int position);

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        // Notifies only on a real change, since the progress row then appears or disappears.
        if (this.hasMore != hasMore) {
            this.hasMore = hasMore;
            notifyDataSetChanged();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // With hasMore, the progress row is the last position: 5 data rows give a count of 6, so
        // only position 5 is rebound.
        if (hasMore) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public int getItemCount() {
        return getDataCount() + (hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 data rows and hasMore, position 3 is the progress row and positions 0 to 2 go to
        // getDataViewType().
        return hasMore && position == getItemCount() - 1 ? TYPE_LOAD_MORE : getDataViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            ProgressBar progress = new ProgressBar(parent.getContext());
            progress.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(progress) {
            };
        }
        return onCreateDataViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_LOAD_MORE) {
            // INVISIBLE rather than GONE keeps the row's height, so the list does not shift as
            // loading toggles.
            holder.itemView.setVisibility(loading ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
        } else {
            onBindDataViewHolder(holder, position);
        }
    }
}
