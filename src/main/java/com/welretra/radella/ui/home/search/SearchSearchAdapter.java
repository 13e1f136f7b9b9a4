/*
 * Lays out the search page in one of two modes chosen by showSearchItems: a flat list of
 * suggestion strings, or two header rows with the history and recommended labels between and after
 * them. Every row index is derived from the sizes of the two label lists, so the lists and the
 * flag must agree with what the RecyclerView last saw; setShowSearchItems changes the flag without
 * notifying, so the caller has to refresh the list itself. Taps and clear/delete actions go
 * straight to the ItemListener.
 */
package com.welretra.radella.ui.home.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.LabelsBean;
import com.welretra.radella.model.bean.SearchItemsBean;

import java.util.List;

/**
 * Search page list. With suggestions shown: one row per suggestion. Otherwise: the history header
 * (with its clear action) at 0, the history labels at 1..n, the recommended header, then the
 * recommended labels. A tap on a label or suggestion opens its results.
 */
public class SearchSearchAdapter extends RecyclerView.Adapter<SearchSearchAdapter.Holder> {

    public interface ItemListener {
        void clearHistory();

        void removeHistory(LabelsBean.Labels label);

        void openResult(String searchStr);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LABEL = 1;

    private final List<LabelsBean.Labels> historyLabels;
    private final List<LabelsBean.Labels> recommendLabels;
    private final List<SearchItemsBean.SearchItems> searchItems;
    private final ItemListener listener;
    private boolean showSearchItems;

    public SearchSearchAdapter(List<LabelsBean.Labels> historyLabels, List<LabelsBean.Labels> recommendLabels,
                               List<SearchItemsBean.SearchItems> searchItems, ItemListener listener) {
        this.historyLabels = historyLabels;
        this.recommendLabels = recommendLabels;
        this.searchItems = searchItems;
        this.listener = listener;
    }

    public void setShowSearchItems(boolean showSearchItems) {
        this.showSearchItems = showSearchItems;
    }

    @Override
    public int getItemCount() {
        if (showSearchItems) {
            return searchItems.size();
        }
        // The two header rows come on top of the labels: with 2 history and 3 recommended labels
        // the count is 7.
        return historyLabels.size() + recommendLabels.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers sit at 0 and just after the last history label (3 in the 2-history example); in
        // suggestion mode every row is a label row.
        if (!showSearchItems && (position == 0 || position == historyLabels.size() + 1)) {
            return TYPE_HEADER;
        }
        return TYPE_LABEL;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_search_header : R.layout.item_search_label;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (showSearchItems) {
            final String searchStr = searchItems.get(position).getSearchStr();
            // A suggestion has no history entry, so null hides its delete action.
            holder.bindLabel(searchStr, null);
            return;
        }
        if (position == 0) {
            holder.title.setText(R.string.search_history);
            // The clear action is shown only while there is history to clear.
            holder.action.setVisibility(historyLabels.isEmpty() ? View.GONE : View.VISIBLE);
            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.clearHistory();
                }
            });
        } else if (position == historyLabels.size() + 1) {
            holder.title.setText(R.string.search_recommend);
            holder.action.setVisibility(View.GONE);
        } else if (position <= historyLabels.size()) {
            LabelsBean.Labels label = historyLabels.get(position - 1);
            holder.bindLabel(label.getName(), label);
        } else {
            // Skips the history header, the history labels and the recommended header: with 2
            // history labels, position 4 maps to recommended index 0 and position 6 to index 2.
            holder.bindLabel(recommendLabels.get(position - historyLabels.size() - 2).getName(), null);
        }
    }

    /**
     * Inner so that its click handlers can reach the adapter's listener.
     */
    class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final View action;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            action = itemView.findViewById(R.id.tv_action);
        }

        /** A label row; history rows (label given) also get the delete action. */
        void bindLabel(final String text, final LabelsBean.Labels history) {
            title.setText(text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openResult(text);
                }
            });
            // Label holders are reused between history, recommended and suggestion rows, so
            // visibility and both click handlers are set again on every bind rather than left from
            // the last row.
            action.setVisibility(history == null ? View.GONE : View.VISIBLE);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.removeHistory(history);
                }
            });
        }
    }
}
