/*
 * Drives a RecyclerView showing one of two fixed item lists chosen by setMode: filters for
 * TYPE_SQUARE, retouch styles for TYPE_DEFAULT; any other mode shows nothing. One selection covers
 * both lists through a combined index, filters first and retouch items after, and selectionValues
 * holds a value for each slot in that order. Clicking a tile moves the highlight, updates the
 * selection and tells the listener the tapped index and that item's stored value.
 */
package com.welretra.radella.face;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;

import java.util.Arrays;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private FilterListener listener;

    private final int DEFAULT_SELECTION = 0;
    /**
     * Must be set through setMode before items appear, since its default 0 matches neither list
     * mode and getItemCount returns 0.
     */
    private int mode;
    // for selection value
    private int[] selectionValues;

    public static final int[] PREVIEW_ICONS = {
            R.mipmap.face_nature, R.mipmap.face_delta, R.mipmap.face_electric, R.mipmap.face_slowlived,
            R.mipmap.face_tokyo, R.mipmap.face_warm
    };

    public static final String[] FILTER_NAMES = {
            "origin", "delta", "electric", "slowlived", "tokyo", "warm"
    };

    public static final Integer[] FILTER_LABELS = {
            R.string.filter_origin, R.string.filter_delta, R.string.filter_electric, R.string.filter_slowlived,
            R.string.filter_tokyo, R.string.filter_warm
    };

    public static final int[] RETOUCH_ICONS = {
            R.mipmap.face_origin, R.mipmap.face_qingxin, R.mipmap.face_shaonv, R.mipmap.face_ziran, R.mipmap.face_hongrun
    };

    public static final String[] RETOUCH_NAMES = {
            "ziran", "danya", "fennen", "qingxin", "hongrun"
    };

    public static final Integer[] RETOUCH_LABELS = {
            R.string.retouch_natural, R.string.retouch_elegant, R.string.retouch_tender, R.string.retouch_fresh,
            R.string.retouch_default
    };

    /**
     * The tile last highlighted, kept so a click can clear its background without rebinding the
     * whole list.
     */
    private EffectItemView selectedHolder = null;
    /**
     * Combined index of the current item; 0 means the first filter is highlighted at start.
     */
    private int selectedPosition = DEFAULT_SELECTION;

    class FilterViewHolder extends RecyclerView.ViewHolder {

        EffectItemView itemView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            this.itemView = (EffectItemView) itemView;
        }
    }


    public FilterAdapter() {
        selectionValues = new int[FILTER_NAMES.length + RETOUCH_NAMES.length];
        // 6 filters plus 5 retouch items give 11 slots, each starting at 100.
        Arrays.fill(selectionValues, 100);
    }

    private void notifySelected(int position) {
        // Skips the listener when the tapped position is negative.
        if (position < 0) {
            return;
        }

        if (listener != null) {
            switch (mode) {
                case FaceConfig.TYPE_SQUARE:
                    listener.onFilterChanged(position, selectionValues[position]);
                    break;
                case FaceConfig.TYPE_DEFAULT:
                    // Retouch values sit after the filter slots: retouch item 2 reads slot 6 + 2 =
                    // 8.
                    listener.onRetouchChanged(position, selectionValues[PREVIEW_ICONS.length + position]);
                    break;
            }
        }
    }

    public void setSelectionValue(int value) {
        // Writes to the combined slot of the last clicked item. Example: after tapping retouch
        // item 2, selectedPosition is 8, so setSelectionValue(60) fills slot 8 and the next tap on
        // that item sends onRetouchChanged(2, 60).
        selectionValues[selectedPosition] = value;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // A full refresh is needed because the item count and every tile's icon, label and shape
        // change with the mode.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, int position) {
        final int index = holder.getAdapterPosition();

        // The shape is set before the background calls below, which read it.
        holder.itemView.setItemType(mode);

        int selectedIndex = -1;
        switch (mode) {
            case FaceConfig.TYPE_SQUARE:
                holder.itemView.setItemIcon(PREVIEW_ICONS[index % PREVIEW_ICONS.length]);
                Integer filterLabel = FILTER_LABELS[index % PREVIEW_ICONS.length];
                holder.itemView.setItemText(holder.itemView.getContext().getString(filterLabel));
                selectedIndex = selectedPosition;
                break;
            case FaceConfig.TYPE_DEFAULT:
                holder.itemView.setItemIcon(RETOUCH_ICONS[index % RETOUCH_ICONS.length]);
                Integer retouchLabel = RETOUCH_LABELS[index % RETOUCH_ICONS.length];
                holder.itemView.setItemText(holder.itemView.getContext().getString(retouchLabel));
                // Maps the combined index back into the retouch list; when a filter is selected
                // this is negative and no retouch tile is highlighted. In filter mode a retouch
                // selection, 6 or more, matches no filter index either.
                selectedIndex = selectedPosition - PREVIEW_ICONS.length;
                break;
        }

        if (index == selectedIndex) { // selected
            holder.itemView.setSelectedBackground();
            selectedHolder = holder.itemView;
        } else {
            holder.itemView.setUnselectedBackground();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the old highlight directly so only the tapped tile shows as selected.
                if (selectedHolder != null) {
                    selectedHolder.setUnselectedBackground();
                }
                selectedHolder = holder.itemView;

                switch (mode) {
                    case FaceConfig.TYPE_SQUARE:
                        // Stores the combined index: a filter tap keeps the index, a retouch tap
                        // adds the filter count.
                        selectedPosition = index;
                        break;
                    case FaceConfig.TYPE_DEFAULT:
                        selectedPosition = index + PREVIEW_ICONS.length;
                        break;
                }

                holder.itemView.setSelectedBackground();
                // The listener gets the index within the visible list, not the combined index.
                notifySelected(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        switch (mode) {
            case FaceConfig.TYPE_SQUARE:
                return PREVIEW_ICONS.length;
            case FaceConfig.TYPE_DEFAULT:
                return RETOUCH_ICONS.length;
        }
        return 0;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EffectItemView itemView = new EffectItemView(parent.getContext());
        return new FilterViewHolder(itemView);
    }

    public interface FilterListener {
        void onFilterChanged(int index, int selectedValue);

        void onRetouchChanged(int index, int selectedValue);
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }
}
