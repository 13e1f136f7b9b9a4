package com.welretra.radella.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.UserInfoOtherBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend list of the pickers (ChooseFriendsActivity and its subclasses): a check box a row, the
 * checked users kept in the order they were checked. A row that is not checkable (already in the
 * group) cannot be checked when adding. The cap is the caller's to enforce: it only shows a
 * message, so the selection is kept.
 */
public class SelectedFriendsHolder extends RecyclerView.Adapter<SelectedFriendsHolder.FriendViewHolder> {

    public interface SelectionListener {
        void onSelectedCountChanged(int count);
    }

    private final List<UserInfoOtherBean> friends;
    private final boolean isAdd;
    private final SelectionListener listener;
    private final ArrayList<UserInfoOtherBean> checked = new ArrayList<>();
    private int maxLength;
    private int selectedCount;

    public SelectedFriendsHolder(List<UserInfoOtherBean> friends, boolean isAdd, SelectionListener listener) {
        this.friends = friends;
        this.isAdd = isAdd;
        this.listener = listener;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /** Members counted as already selected (those in the group before the pick). */
    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public ArrayList<UserInfoOtherBean> getCheckedUsers() {
        return new ArrayList<>(checked);
    }

    @NonNull
    @Override
    public FriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_friends_item, parent, false);
        return new FriendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FriendViewHolder holder, int position) {
        final UserInfoOtherBean friend = friends.get(position);
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setText(friend.getIdentity().getUsername());
        holder.check.setEnabled(!isAdd || friend.isCheckable());
        holder.check.setChecked(checked.contains(friend));
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!checked.contains(friend)) {
                        checked.add(friend);
                    }
                } else {
                    checked.remove(friend);
                }
                if (listener != null) {
                    listener.onSelectedCountChanged(checked.size());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    static class FriendViewHolder extends RecyclerView.ViewHolder {
        final CheckBox check;

        FriendViewHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.check);
        }
    }
}
