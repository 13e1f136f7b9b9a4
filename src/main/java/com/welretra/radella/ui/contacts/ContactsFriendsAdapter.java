/*
 * Builds each row in code as a full-width, wrap-height TextView with no layout file. Each row is
 * filled through WelretraUserNameView.bindFriendName, and followed users get a followed label
 * appended.
 */
package com.welretra.radella.ui.contacts;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.ContactsFriends;
import com.welretra.radella.widget.WelretraUserNameView;

import java.util.List;

/** The users found among the phone's contacts: one row each, its name and whether it is followed. */
public class ContactsFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ContactsFriends> friends;

    public ContactsFriendsAdapter(List<ContactsFriends> friends) {
        this.friends = friends;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // ViewHolder is abstract, so an empty anonymous subclass wraps the row.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContactsFriends friend = friends.get(position);
        TextView row = (TextView) holder.itemView;
        WelretraUserNameView.bindFriendName(row, friend);
        if (friend.isFollowed()) {
            // The label goes after whatever bindFriendName put in the row, joined by a middle dot,
            // as in "name · " followed by the add_friend_followed string.
            row.append(" · " + row.getContext().getString(R.string.add_friend_followed));
        }
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }
}
