/*
 * Makes the headers, footers and empty placeholders of a sectioned adapter span the full grid
 * width, while ordinary items take one span each; with a span count of 3, a header fills a whole
 * row and items sit three per row.
 */
package com.welretra.radella.ui.widget.sectioned;

import androidx.recyclerview.widget.GridLayoutManager;

public class SectionSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    protected SectionedAdapter<?, ?, ?, ?> adapter = null;
    protected GridLayoutManager layoutManager = null;

    public SectionSpanSizeLookup(SectionedAdapter<?, ?, ?, ?> adapter,
                                 GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        if (adapter.isHeaderPosition(position) || adapter.isFooterPosition(position)
                || adapter.isEmptyPosition(position)) {
            return layoutManager.getSpanCount();
        }

        return 1;
    }
}
