/*
 * Shows a title and the labels in a RecyclerView through LoadMoreAdapter's data hooks. The title
 * takes data position 0, so label i sits at position i + 1. Selection is stored in each label
 * object: binding reads isSelected, and a check change calls setSelected and then the listener.
 * The list is held by reference, so the caller's label objects are the ones that get marked.
 */
package com.welretra.radella.ui.authorize;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.base.LoadMoreAdapter;
import com.welretra.radella.model.bean.LabelsBean;

import java.util.List;

/**
 * The labels to pick from (HobbyActivity's grid): a title row first, then one check box per label;
 * checking or unchecking one marks the label and tells the listener.
 */
public class LabelsAdapter extends LoadMoreAdapter {
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_LABEL = 2;

    public interface LabelSelectListener {
        void onLabelSelected(boolean isChecked, LabelsBean.Labels labels);
    }

    private final List<LabelsBean.Labels> labels;
    private final LabelSelectListener listener;

    public LabelsAdapter(List<LabelsBean.Labels> labels, LabelSelectListener listener) {
        this.labels = labels;
        this.listener = listener;
    }

    @Override
    protected int getDataCount() {
        // One more than the number of labels, for the title row; an empty list still shows the
        // title.
        return labels.size() + 1;
    }

    @Override
    protected int getDataViewType(int position) {
        return position == 0 ? TYPE_TITLE : TYPE_LABEL;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        // CheckBox extends TextView, so one variable can hold either kind of row.
        TextView view = viewType == TYPE_TITLE ? new TextView(parent.getContext()) : new CheckBox(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == TYPE_TITLE) {
            view.setText(R.string.hobby);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindDataViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            return;
        }
        // Skips past the title: position 3 shows labels.get(2).
        final LabelsBean.Labels label = labels.get(position - 1);
        CheckBox box = (CheckBox) holder.itemView;
        // Clears the old listener before setChecked. Otherwise a recycled box would fire its
        // previous label's listener and write this row's state into that other label.
        box.setOnCheckedChangeListener(null);
        box.setText(label.getName());
        box.setChecked(label.isSelected());
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                label.setSelected(isChecked);
                // Called after the label has been updated, so the listener sees the new state on
                // the label as well.
                listener.onLabelSelected(isChecked, label);
            }
        });
    }
}
