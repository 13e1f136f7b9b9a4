/*
 * Binds a list of ready-made strings, one per row, into the same item_ranking_list layout that
 * HeatRankingAdapter uses.
 */
package com.welretra.radella.ui.friends.hot;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;

import java.util.List;

/**
 * The rows of the ranking list: one line of text each, in the order given.
 */
public class RankingListAdapter extends RecyclerView.Adapter<RankingListAdapter.RankingViewHolder> {
    /**
     * The list is held by reference, so changes made by the caller appear only after a notify call
     * on this adapter.
     */
    private final List<String> items;

    public RankingListAdapter(List<String> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public RankingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking_list, parent, false);
        return new RankingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RankingViewHolder holder, int position) {
        // The text is shown as given; numbering or formatting has to be in the string already.
        holder.name.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RankingViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        RankingViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }
    }
}
