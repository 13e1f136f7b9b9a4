package com.welretra.radella.ui.home;

import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.model.bean.UserInfoOtherBean;

import java.util.ArrayList;

/**
 * The friend list of the friend pickers: one checkable row per friend (checkable only when the
 * picker adds members, isAdd), reporting the number of checked friends on every change.
 */
public class SelectedFriendsHolder extends RecyclerView.Adapter<SelectedFriendsHolder.RowHolder> {

    public interface SelectionListener {
        void onSelectedCountChanged(int count);
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final CheckBox row;

        RowHolder(CheckBox row) {
            super(row);
            this.row = row;
        }
    }

    private final ArrayList<UserInfoOtherBean> friends;
    private final boolean isAdd;
    private final SelectionListener listener;
    private final ArrayList<UserInfoOtherBean> selected = new ArrayList<>();
    private int maxLength;
    private int selectedCount;

    public SelectedFriendsHolder(ArrayList<UserInfoOtherBean> friends, boolean isAdd, SelectionListener listener) {
        this.friends = friends;
        this.isAdd = isAdd;
        this.listener = listener;
    }

    /** The cap on members that the picker checks against (0: none). */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /** Members the group already has, counted by the picker against the cap. */
    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    /** The checked friends, in the order they were checked. */
    public ArrayList<UserInfoOtherBean> getSelected() {
        return new ArrayList<>(selected);
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckBox row = new CheckBox(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(row);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final UserInfoOtherBean friend = friends.get(position);
        holder.row.setOnCheckedChangeListener(null);
        holder.row.setText(friend.getAlias() != null ? friend.getAlias()
                : friend.getIdentity() != null ? friend.getIdentity().getUsername() : null);
        holder.row.setEnabled(isAdd);
        holder.row.setChecked(selected.contains(friend));
        holder.row.setOnCheckedChangeListener((button, checked) -> {
            if (checked && !selected.contains(friend)) {
                selected.add(friend);
            } else if (!checked) {
                selected.remove(friend);
            }
            listener.onSelectedCountChanged(selected.size());
        });
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }
}
