package com.welretra.radella.ui.home.search.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.LabelsBean.LabelsWithLanguage;

import java.util.List;

/**
 * The parent labels, with the sub labels of the selected one listed right under it.
 */
public class GroupTypeAdapter extends RecyclerView.Adapter<GroupTypeAdapter.Holder> {

    public interface Listener {
        /** A parent label was tapped; position is its index among the parent labels. */
        void onParentLabelClick(int position);

        void onLabelClick(LabelsWithLanguage data);
    }

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_SUB = 1;

    private final List<LabelsWithLanguage> labels;
    private final List<LabelsWithLanguage> subLabels;
    private final Listener listener;
    private int selectedPosition = -1;

    public GroupTypeAdapter(List<LabelsWithLanguage> labels, List<LabelsWithLanguage> subLabels, Listener listener) {
        this.labels = labels;
        this.subLabels = subLabels;
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    private int subCount() {
        return selectedPosition >= 0 && selectedPosition < labels.size() ? subLabels.size() : 0;
    }

    @Override
    public int getItemCount() {
        return labels.size() + subCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position > selectedPosition && position <= selectedPosition + subCount() ? TYPE_SUB : TYPE_PARENT;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_type, parent, false);
        if (viewType == TYPE_SUB) {
            view.setPadding(view.getPaddingLeft() * 3, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        }
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (getItemViewType(position) == TYPE_SUB) {
            final LabelsWithLanguage sub = subLabels.get(position - selectedPosition - 1);
            holder.name.setText(sub.getText());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLabelClick(sub);
                }
            });
        } else {
            final int parentIndex = position > selectedPosition ? position - subCount() : position;
            holder.name.setText(labels.get(parentIndex).getText());
            holder.itemView.setSelected(parentIndex == selectedPosition);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onParentLabelClick(parentIndex);
                }
            });
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
        }
    }
}
