/*
 * One list holds both label groups, each under its own header, and positions are mapped by
 * arithmetic on selected.size(). Clicks only report the label; the adapter itself moves nothing
 * between the two lists.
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

import java.util.List;

/**
 * Hobby editor: a header at 0, the selected labels at 1..n, a second header at n+1, then the
 * unselected labels. Tapping a label hands it to the listener.
 */
public class HobbyAdapter extends RecyclerView.Adapter<HobbyAdapter.Holder> {

    public interface SelectionListener {
        void onLabelClicked(LabelsBean.Labels labels);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LABEL = 1;

    private final List<LabelsBean.Labels> unselected;
    private final List<LabelsBean.Labels> selected;
    private final SelectionListener listener;

    public HobbyAdapter(List<LabelsBean.Labels> unselected, List<LabelsBean.Labels> selected, SelectionListener listener) {
        this.unselected = unselected;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The two header rows always count, so two empty lists still give 2 rows.
        return selected.size() + unselected.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 selected and 3 unselected there are 7 rows: headers at 0 and 3, selected labels
        // at 1 and 2, unselected labels at 4 to 6.
        return position == 0 || position == selected.size() + 1 ? TYPE_HEADER : TYPE_LABEL;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_search_header : R.layout.item_search_label;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The action view is hidden on every bind, for headers and labels alike.
        holder.action.setVisibility(View.GONE);
        if (position == 0) {
            holder.title.setText(R.string.hobby_selected);
        } else if (position == selected.size() + 1) {
            holder.title.setText(R.string.hobby_unselected);
        } else {
            // Unselected labels are offset by the selected count plus both headers: with 2
            // selected, position 5 maps to unselected index 1.
            final LabelsBean.Labels label = position <= selected.size()
                    ? selected.get(position - 1) : unselected.get(position - selected.size() - 2);
            holder.title.setText(label.getName());
            // Header holders never get a click listener, and RecyclerView reuses holders only
            // within their view type, so a label's listener never lands on a header.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLabelClicked(label);
                }
            });
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final View action;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            action = itemView.findViewById(R.id.tv_action);
        }
    }
}
