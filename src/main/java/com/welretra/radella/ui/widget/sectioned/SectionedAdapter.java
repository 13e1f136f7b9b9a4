/*
 * Flattens sections into one RecyclerView list. Each section contributes a header row, then either
 * its items or, when it has no items and hasHeader is true, one empty placeholder, then an
 * optional footer. rebuild counts the rows, allocates parallel per-position arrays and fills them;
 * view types and binding then read those arrays by adapter position. The arrays are rebuilt on
 * attach, lazily on first lookup, and on each whole-data change notification.
 */
package com.welretra.radella.ui.widget.sectioned;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionedAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder, V extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A custom type equal to one of these values would be routed by onCreateViewHolder to the
     * header, footer or empty creator.
     */
    protected static final int TYPE_HEADER = -1;
    protected static final int TYPE_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;
    protected static final int TYPE_EMPTY = -4;
    /**
     * Parallel arrays indexed by adapter position; item rows have all three flags false.
     */
    private int[] sectionIndices = null;
    private int[] itemIndices = null;
    private boolean[] headerFlags = null;
    private boolean[] footerFlags = null;
    private boolean[] emptyFlags = null;
    /**
     * Cached row count; getItemCount reports 0 until rebuild has run.
     */
    private int totalCount = 0;

    public SectionedAdapter() {
        registerAdapterDataObserver(new DataObserver());
    }

    /**
     * Must agree row for row with buildPositions, since its result sizes the arrays that
     * buildPositions fills; for sections (2 items, header, footer) and (0 items, hasHeader true,
     * no footer) it returns 4 + 2 = 6.
     */
    private int countItems() {
        int count = 0;
        int sectionCount = getSectionCount();
        for (int i = 0; i < sectionCount; i++) {
            count++; // header always
            // empty view only when the section has no items
            count += getSectionItemCount(i) == 0 && hasHeader(i) ? 1 : 0;
            count += hasFooter(i) ? 1 : 0;
            count += getSectionItemCount(i);
        }

        return count;
    }

    private void buildPositions() {
        int sectionCount = getSectionCount();
        int position = 0;

        // With those two sections the positions become: 0 header of section 0, 1 and 2 its items 0
        // and 1, 3 its footer, 4 header of section 1, and 5 its empty placeholder.
        for (int section = 0; section < sectionCount; section++) {
            // header
            setPositionInfo(position, true, false, false, section, 0);
            position++;
            // empty view or items
            if (getSectionItemCount(section) == 0 && hasHeader(section)) {
                setPositionInfo(position, false, false, true, section, 0);
                position++;
            } else {
                // A section with no items and hasHeader false also lands here; the loop then adds
                // nothing, leaving only its header and any footer.
                for (int itemIndex = 0; itemIndex < getSectionItemCount(section); itemIndex++) {
                    setPositionInfo(position, false, false, false, section, itemIndex);
                    position++;
                }
            }
            // footer
            if (hasFooter(section)) {
                setPositionInfo(position, false, true, false, section, 0);
                position++;
            }
        }
    }

    private void rebuild() {
        // Counting comes first because setPositionInfo writes into arrays sized by this count.
        totalCount = countItems();
        allocateArrays(totalCount);
        buildPositions();
    }

    private void allocateArrays(int count) {
        sectionIndices = new int[count];
        itemIndices = new int[count];
        headerFlags = new boolean[count];
        footerFlags = new boolean[count];
        emptyFlags = new boolean[count];
    }

    @Override
    public int getItemCount() {
        return totalCount;
    }

    public boolean isEmptyPosition(int i) {
        // Each lookup builds the arrays on first use, which covers calls made before the adapter
        // is attached.
        if (emptyFlags == null) {
            rebuild();
        }
        return emptyFlags[i];
    }

    public boolean isFooterPosition(int i) {
        if (footerFlags == null) {
            rebuild();
        }
        return footerFlags[i];
    }

    public boolean isHeaderPosition(int i) {
        if (headerFlags == null) {
            rebuild();
        }
        return headerFlags[i];
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rebuild();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types are checked as header, footer, then empty, and any other value, including subclass
        // item types, reaches createItemViewHolder.
        if (isHeaderViewType(viewType)) {
            return createHeaderViewHolder(parent, viewType);
        } else if (isFooterViewType(viewType)) {
            return createFooterViewHolder(parent, viewType);
        } else if (isEmptyViewType(viewType)) {
            return createEmptyViewHolder(parent, viewType);
        } else {
            return createItemViewHolder(parent, viewType);
        }
    }

    private void setPositionInfo(int position, boolean isHeader, boolean isFooter, boolean isEmpty, int section, int index) {
        headerFlags[position] = isHeader;
        footerFlags[position] = isFooter;
        emptyFlags[position] = isEmpty;
        sectionIndices[position] = section;
        itemIndices[position] = index;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder casts follow the same flag order as getItemViewType, so each position is
        // bound with the holder kind that its view type created.
        int section = sectionIndices[position];
        int index = itemIndices[position];

        if (isHeaderPosition(position)) {
            bindHeaderViewHolder((H) holder, section);
        } else if (isFooterPosition(position)) {
            bindFooterViewHolder((F) holder, section);
        } else if (isEmptyPosition(position)) {
            bindEmptyViewHolder((V) holder, section);
        } else {
            bindItemViewHolder((VH) holder, section, index);
        }
    }

    public int getItemIndex(int position) {
        // Index within the section; header, footer and empty rows report 0.
        return itemIndices[position];
    }

    @Override
    public int getItemViewType(int position) {
        if (sectionIndices == null) {
            rebuild();
        }

        int section = sectionIndices[position];
        int index = itemIndices[position];

        if (isHeaderPosition(position)) {
            return getHeaderViewType(section);
        } else if (isFooterPosition(position)) {
            return getFooterViewType(section);
        } else if (isEmptyPosition(position)) {
            return getEmptyViewType(section);
        } else {
            // Item rows ask the subclass, which can vary the type by section and index; by default
            // every item gets TYPE_ITEM.
            return getItemType(section, index);
        }
    }

    protected abstract void bindItemViewHolder(VH holder, int section, int index);

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindEmptyViewHolder(V holder, int section);

    protected abstract V createEmptyViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindFooterViewHolder(F holder, int section);

    protected int getItemType(int section, int index) {
        return TYPE_ITEM;
    }

    protected abstract F createFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindHeaderViewHolder(H holder, int section);

    protected abstract int getSectionCount();

    protected abstract H createHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract int getSectionItemCount(int section);

    protected int getEmptyViewType(int section) {
        return TYPE_EMPTY;
    }

    protected int getFooterViewType(int section) {
        return TYPE_FOOTER;
    }

    protected int getHeaderViewType(int section) {
        return TYPE_HEADER;
    }

    protected abstract boolean hasHeader(int section);

    protected abstract boolean hasFooter(int section);

    protected boolean isEmptyViewType(int viewType) {
        return viewType == TYPE_EMPTY;
    }

    protected boolean isFooterViewType(int viewType) {
        return viewType == TYPE_FOOTER;
    }

    protected boolean isHeaderViewType(int viewType) {
        return viewType == TYPE_HEADER;
    }

    /**
     * Registered in the constructor, so a notifyDataSetChanged call reaches onChanged and
     * re-derives all position arrays from the subclass counts.
     */
    class DataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            rebuild();
        }
    }
}
