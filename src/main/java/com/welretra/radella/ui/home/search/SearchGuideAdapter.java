/*
 * Lays out label pairs, a title row and post rows by position, and labelRows() decides where each
 * part ends. The row count is items.size() alone, and post rows read items at their own position,
 * so items must cover the header positions too for the posts to line up. Label taps pass only the
 * label's name to the listener.
 */
package com.welretra.radella.ui.home.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.waynell.videolist.a.b.a_2;
import com.welretra.radella.R;
import com.welretra.radella.model.bean.LabelsBean;

import java.util.List;

/**
 * The search landing list: one row per pair of labels, a title row, then the recommended posts
 * (the rows of items after the header rows). A tap on a label opens its search results.
 */
public class SearchGuideAdapter extends RecyclerView.Adapter<SearchGuideAdapter.Holder> {

    public interface Listener {
        void openSearchResult(String searchTitle);
    }

    private static final int TYPE_LABELS = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_POST = 2;

    private final List<a_2> items;
    private final List<LabelsBean.Labels> labels;
    private final Listener listener;

    public SearchGuideAdapter(List<a_2> items, Context context, List<LabelsBean.Labels> labels, Listener listener, Activity host) {
        this.items = items;
        this.labels = labels;
        this.listener = listener;
    }

    private int labelRows() {
        // Two labels per row, rounded up: 5 labels make 3 rows, and 0 labels make none.
        return (labels.size() + 1) / 2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < labelRows()) {
            return TYPE_LABELS;
        }
        // With 3 label rows, position 3 is the title and position 4 onward are posts.
        return position == labelRows() ? TYPE_TITLE : TYPE_POST;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Title and post rows share the item_group_type layout.
        int layout = viewType == TYPE_LABELS ? R.layout.item_search_label_pair : R.layout.item_group_type;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_LABELS) {
            // Row 2 shows labels 4 and 5; with only 5 labels the right half is hidden.
            bindLabel(holder.left, 2 * position);
            bindLabel(holder.right, 2 * position + 1);
        } else if (type == TYPE_TITLE) {
            holder.left.setText(R.string.search_recommend);
        } else {
            SearchResultAdapter.bindPost(holder.left, items.get(position));
        }
    }

    private void bindLabel(TextView view, int index) {
        if (index >= labels.size()) {
            // INVISIBLE rather than GONE, so a lone left label keeps its half of the row.
            view.setVisibility(View.INVISIBLE);
            return;
        }
        final String name = labels.get(index).getName();
        view.setVisibility(View.VISIBLE);
        view.setText(name);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openSearchResult(name);
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView left;
        final TextView right;

        Holder(View itemView) {
            super(itemView);
            TextView name = itemView.findViewById(R.id.tv_name);
            // One holder serves all layouts: left is tv_name where the layout has it, tv_left
            // otherwise, and right is null in layouts without tv_right.
            left = name != null ? name : (TextView) itemView.findViewById(R.id.tv_left);
            right = itemView.findViewById(R.id.tv_right);
        }
    }
}
