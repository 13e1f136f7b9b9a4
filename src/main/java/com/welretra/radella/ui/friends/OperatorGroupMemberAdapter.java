/*
 * Lists a group's members and keeps one chosen identity for the screen to read through
 * getSelected(). Tapping a row replaces the choice, rebinds every row so that only the chosen
 * row's box is checked, and enables the screen's complete button.
 */
package com.welretra.radella.ui.friends;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.bean.UserInfoOtherBean;

import java.util.List;

/**
 * The members of OperatorGroupMemberActivity, one choice at a time: tapping a member makes it
 * the selected one (the new host) and tells the screen to enable its complete button.
 */
public class OperatorGroupMemberAdapter extends RecyclerView.Adapter<OperatorGroupMemberAdapter.MemberViewHolder> {

    public interface Callback {
        void setCompleteEnabled(boolean enabled);
    }

    private final List<UserInfoOtherBean> members;
    private final Callback callback;
    /**
     * Compared by reference in onBindViewHolder, so it matches only the exact identity object
     * taken from the members list.
     */
    private UserInfoBean selected;

    public OperatorGroupMemberAdapter(List<UserInfoOtherBean> members, Callback callback) {
        this.members = members;
        this.callback = callback;
    }

    /** The chosen member's identity, or null before any choice. */
    public UserInfoBean getSelected() {
        return selected;
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_friends_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        final UserInfoBean identity = members.get(position).getIdentity();
        holder.check.setText(identity.getUsername());
        // Reference equality is enough because the selection is always one of these same objects.
        holder.check.setChecked(identity == selected);
        // A click listener is used instead of a checked-change listener, so setChecked during
        // binding triggers nothing.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = identity;
                // The tapped box toggled itself on click, and tapping the chosen row again would
                // uncheck it; rebinding resets every box from the selected field.
                notifyDataSetChanged();
                callback.setCompleteEnabled(true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static class MemberViewHolder extends RecyclerView.ViewHolder {
        final CheckBox check;

        MemberViewHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.check);
        }
    }
}
