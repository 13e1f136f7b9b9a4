/*
 * Shows either saved queries or suggestions from two lists held by reference, switched by
 * showSuggestions. getItemCount, getItemViewType and onBindViewHolder all read that flag, and
 * setShowSuggestions does not notify, so the caller must refresh the list after changing mode. The
 * header and the query rows use separate layouts. Listener calls pass the row's text rather than
 * its position.
 */
package com.welretra.radella.ui.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;

import java.util.List;

/**
 * What SearchContactsActivity shows while typing. History mode: a header row with "clear all"
 * (position 0), then the saved queries, each with a delete button (so position = history index + 1).
 * Suggestion mode: the suggestions alone. Tapping a query or a suggestion selects it.
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface SearchHistoryListener {
        void onClearAll();

        void onDelete(String s);

        void onSelect(String s);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;

    private final List<String> history;
    private final List<String> suggestions;
    private final SearchHistoryListener listener;
    /**
     * False at start, so the adapter opens in history mode.
     */
    private boolean showSuggestions;

    public SearchHistoryAdapter(List<String> history, List<String> suggestions, SearchHistoryListener listener) {
        this.history = history;
        this.suggestions = suggestions;
        this.listener = listener;
    }

    public void setShowSuggestions(boolean showSuggestions) {
        this.showSuggestions = showSuggestions;
    }

    @Override
    public int getItemViewType(int position) {
        // Only history mode has a header, always at position 0; in suggestion mode every position
        // is a row.
        return !showSuggestions && position == 0 ? TYPE_HEADER : TYPE_ROW;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout = viewType == TYPE_HEADER ? R.layout.item_search_history_header : R.layout.search_history_row;
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            holder.itemView.findViewById(R.id.clear_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClearAll();
                }
            });
            return;
        }
        // History rows are shifted by the header: with history ["a", "b"], position 1 shows "a"
        // and position 2 shows "b". Suggestions are indexed directly.
        final String text = showSuggestions ? suggestions.get(position) : history.get(position - 1);
        ((TextView) holder.itemView.findViewById(R.id.history)).setText(text);
        View delete = holder.itemView.findViewById(R.id.delete);
        // The delete button is hidden for suggestions; a GONE view gets no taps, so its listener
        // does nothing there.
        delete.setVisibility(showSuggestions ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(text);
            }
        });
        // Selecting listens on the text view, not on the whole row.
        holder.itemView.findViewById(R.id.history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelect(text);
            }
        });
    }

    @Override
    public int getItemCount() {
        // With empty history the count is still 1, the header alone; with three suggestions it is
        // 3.
        return showSuggestions ? suggestions.size() : history.size() + 1;
    }
}
