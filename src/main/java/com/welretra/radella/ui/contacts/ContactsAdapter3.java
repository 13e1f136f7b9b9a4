/*
 * Lists the friends followed by one extra row: positions 0 to size-1 are friends, and position
 * size is the invite row. Both kinds of row use the same layout and holder. Because a holder can
 * move between the two kinds, each bind sets the typeface and the click listener again.
 */
package com.welretra.radella.ui.contacts;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.ContactsFriends;

import java.util.List;

/**
 * The friends found through a social network (SocialFriendActivity): one row a friend, its name
 * in bold until it has been seen (ContactsFriends.getRead), and a last row that invites more
 * friends through the listener. The type is the contact list these friends are counted in
 * (ContactStatusHelper's type).
 */
public class ContactsAdapter3 extends RecyclerView.Adapter<ContactsAdapter3.RowHolder> {

    public interface InviteListener {
        void inviteFriends();

        void onInviteDismissed();

        void onInviteSkipped();
    }

    private final InviteListener listener;
    private final List<ContactsFriends> friends;
    private final int type;

    public ContactsAdapter3(InviteListener listener, List<ContactsFriends> friends, int type) {
        this.listener = listener;
        this.friends = friends;
        this.type = type;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        // With three friends, positions 0–2 bind friends and position 3 the invite row; with no
        // friends, only the invite row shows.
        if (position == friends.size()) {
            holder.name.setText(R.string.invite_friends);
            // Resets bold left over from a friend row that was recycled into this one.
            holder.name.setTypeface(Typeface.DEFAULT);
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.inviteFriends();
                }
            });
            return;
        }
        ContactsFriends friend = friends.get(position);
        holder.name.setText(friend.getName());
        holder.name.setTypeface(friend.getRead() ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
        // Clears a listener left by the invite row, so tapping a friend does not invite.
        holder.name.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        // One more than the number of friends, for the invite row.
        return friends.size() + 1;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView name;

        RowHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }
    }
}
