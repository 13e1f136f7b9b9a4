/*
 * A small sectioned RecyclerView adapter kit. Each Cell is a section that reports a row count, an
 * item and a layout per local position. GroupedAdapter joins the cells in list order, maps each
 * adapter position back to a cell and a local index, and uses the layout resource id as the view
 * type. Binding calls the cell's binder with the item and row view, then lets the cell attach its
 * click listener. ClickGestureHolder is a separate touch listener that turns taps and long presses
 * into item callbacks.
 */
package com.welretra.uikit.table;

import android.content.Context;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

public interface TableComponents {
    /**
     * State codes for LoadMoreCell's Integer value; they must stay distinct because its switches
     * compare them.
     */
    int STATE_LOADING = 2;
    int STATE_COMPLETE = 1;
    int STATE_LOAD_MORE = 3;

    interface CellBinder<D, V extends View> {
        void bind(D value, V view);
    }

    interface OnCellClickListener<V extends View> {
        void onCellClick(V holder);
    }

    interface LoadMoreListener {
        void onLoadMore(LoadMoreCell cell);
    }

    /**
     * A section of rows; GroupedAdapter calls binder for every row, so it must be set, while
     * clickListener is optional.
     */
    abstract class Cell<D, V extends View> implements View.OnClickListener {
        public CellBinder<D, V> binder = null;
        public OnCellClickListener<V> clickListener = null;

        public abstract D getItem(int position);

        public abstract int getLayoutRes(int position);

        public abstract int getCount();

        public Cell<D, V> setBinder(CellBinder<D, V> binder) {
            this.binder = binder;
            return this;
        }

        @Override
        public void onClick(View v) {
            // Receives the row view registered in bind and casts it to V, so V must match the
            // layout's root view type.
            if (clickListener != null)
                clickListener.onCellClick((V) v);
        }

        public Cell<D, V> setClickListener(OnCellClickListener<V> clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * Called by GroupedAdapter after binder.bind; sets this cell as the row's click handler
         * only when a clickListener exists.
         */
        protected void bind(View itemView) {
            if (clickListener != null) {
                itemView.setOnClickListener(this);
            }
        }
    }

    /**
     * One row per entry of items, all with the same layout; getItem gives null past the end.
     */
    class ListCell<D, V extends View> extends Cell<D, V> {
        public ArrayList<D> items = new ArrayList<>();
        private int layoutRes;

        public ListCell(int itemRes) {
            this.layoutRes = itemRes;
        }

        @Override
        public D getItem(int position) {
            return position < items.size() ? items.get(position) : null;
        }

        @Override
        public int getLayoutRes(int position) {
            return layoutRes;
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }

    /**
     * Zero or one row: the row exists only while value is non-null.
     */
    class SingleCell<D, V extends View> extends Cell<D, V> {
        public D value;
        private int layoutRes;

        public SingleCell(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        @Override
        public D getItem(int position) {
            return value;
        }

        @Override
        public int getLayoutRes(int position) {
            return layoutRes;
        }

        @Override
        public int getCount() {
            return value != null ? 1 : 0;
        }
    }

    class CellViewHolder extends RecyclerView.ViewHolder {
        public CellViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class GroupedAdapter extends RecyclerView.Adapter<CellViewHolder> {
        /**
         * List order is display order; addCells and data changes do not notify the adapter, so
         * callers must.
         */
        public ArrayList<Cell> cells = new ArrayList<>();
        private LayoutInflater inflater;

        private LayoutInflater getInflater(Context context) {
            if (inflater == null) {
                inflater = LayoutInflater.from(context);
            }
            return inflater;
        }

        /**
         * Subtracts each cell's count until the position falls inside one. Example: counts 3, 0, 1
         * and position 3: the first cell leaves 0, the empty one is skipped, the third returns
         * (cell, 0); past the total it returns null.
         */
        private Pair<Cell, Integer> findCellForPosition(int position) {
            for (Cell cell : cells) {
                int count = cell.getCount();
                if (position < count) {
                    return new Pair<>(cell, position);
                } else {
                    position -= count;
                }
            }
            return null;
        }

        @NonNull
        @Override
        public CellViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int layoutRes) {
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            View itemView = inflater.inflate(layoutRes, parent, false);
            return new CellViewHolder(itemView);
        }

        public void addCells(Cell... cells) {
            Collections.addAll(this.cells, cells);
        }

        @Override
        public void onBindViewHolder(@NonNull CellViewHolder holder, int position) {
            Pair<Cell, Integer> pair = findCellForPosition(position);
            Object value = pair.first.getItem(pair.second);
            pair.first.binder.bind(value, holder.itemView);
            pair.first.bind(holder.itemView);
        }

        @Override
        public int getItemCount() {
            // Sum of all cell counts, recomputed on each call so it follows changes to items or
            // value.
            int count = 0;
            for (Cell cell : cells) {
                count += cell.getCount();
            }
            return count;
        }

        /**
         * Cells with the same layout id share a view type and so share recycled holders.
         */
        @Override
        public int getItemViewType(int position) {
            Pair<Cell, Integer> pair = findCellForPosition(position);
            return pair.first.getLayoutRes(pair.second);
        }
    }

    /**
     * Passes every intercepted event to a gesture detector and reports taps and long presses
     * through the overridable methods below.
     */
    class ClickGestureHolder extends RecyclerView.SimpleOnItemTouchListener {
        private GestureDetectorCompat gestureDetector;

        public ClickGestureHolder(final RecyclerView recyclerView) {
            gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                private View findChildViewAt(MotionEvent event) {
                    // findChildViewUnder returns null when the touch point is not over a child, so
                    // the callbacks may receive null.
                    return recyclerView.findChildViewUnder(event.getX(), event.getY());
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    onItemLongClick(findChildViewAt(e));
                }

                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    onItemClick(findChildViewAt(event));
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            gestureDetector.onTouchEvent(e);
            // Returns the superclass result, false, so touches still reach the RecyclerView and
            // its rows; the detector only observes.
            return super.onInterceptTouchEvent(rv, e);
        }

        /**
         * Empty by default; subclasses override it and must handle a null view.
         */
        public void onItemClick(View view) {
        }

        public void onItemLongClick(View view) {
        }
    }
}
