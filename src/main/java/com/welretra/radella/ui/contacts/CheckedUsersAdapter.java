/*
 * Shows each user of a list held by reference, one username per row, and hands a tapped user to
 * RemoveListener. The adapter never changes the list itself, so the owner removes the user and
 * notifies the adapter. The item count is read from that same list on every call.
 */
package com.welretra.radella.ui.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.UserInfoOtherBean;

import java.util.List;

/** The row of users checked so far (NewChatGroupActivity): tapping one takes it out again. */
public class CheckedUsersAdapter extends RecyclerView.Adapter<CheckedUsersAdapter.CheckedViewHolder> {

    /**
     * Receives the bound user, not its position, so the owner has to find it in the list.
     */
    public interface RemoveListener {
        void onRemove(UserInfoOtherBean identity);
    }

    private final List<UserInfoOtherBean> checkedUsers;
    private final RemoveListener listener;

    public CheckedUsersAdapter(List<UserInfoOtherBean> checkedUsers, RemoveListener listener) {
        this.checkedUsers = checkedUsers;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CheckedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CheckedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checked_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CheckedViewHolder holder, int position) {
        final UserInfoOtherBean user = checkedUsers.get(position);
        holder.name.setText(user.getIdentity().getUsername());
        // Set again on every bind so that a recycled row removes the user it now shows, not the
        // one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRemove(user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return checkedUsers.size();
    }

    static class CheckedViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        CheckedViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }
    }
}
