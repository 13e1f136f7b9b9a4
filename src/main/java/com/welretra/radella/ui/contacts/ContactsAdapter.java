package com.welretra.radella.ui.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.UserInfoOtherBean;

import java.util.List;

/**
 * Contact picker rows of NewChatGroupActivity: a check box a contact. Checked users go into the
 * list shared with the screen (in the order they were checked); a row that is not checkable (already
 * in the group) cannot be checked. With a max count, existing members plus checked users may not pass
 * it: the listener hears onMaxReached and the row stays unchecked. The friend/follower filter state
 * starts with both shown.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {

    public interface SelectionListener {
        void updateCheckedState();

        void onMaxReached();
    }

    /** Which relations the list shows: friends, followers or both. */
    public static class SelectionState {
        private boolean friendSelected = true;
        private boolean followerSelected = true;

        public boolean isFriendSelected() {
            return friendSelected;
        }

        public boolean isFollowerSelected() {
            return followerSelected;
        }
    }

    private final List<UserInfoOtherBean> contacts;
    private final SelectionListener listener;
    private final List<UserInfoOtherBean> checked;
    private final SelectionState selectionState = new SelectionState();
    private int maxCount;
    private int existingCount;

    public ContactsAdapter(List<UserInfoOtherBean> contacts, SelectionListener listener, List<UserInfoOtherBean> checked) {
        this.contacts = contacts;
        this.listener = listener;
        this.checked = checked;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setExistingCount(int existingCount) {
        this.existingCount = existingCount;
    }

    public SelectionState getSelectionState() {
        return selectionState;
    }

    public void toggleFriend() {
        selectionState.friendSelected = !selectionState.friendSelected;
    }

    public void toggleFollower() {
        selectionState.followerSelected = !selectionState.followerSelected;
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_friends_item, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        final UserInfoOtherBean contact = contacts.get(position);
        holder.check.setOnClickListener(null);
        holder.check.setText(contact.getIdentity().getUsername());
        holder.check.setEnabled(contact.isCheckable());
        holder.check.setChecked(checked.contains(contact));
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checked.contains(contact)) {
                    checked.remove(contact);
                } else if (maxCount > 0 && existingCount + checked.size() >= maxCount) {
                    ((CheckBox) v).setChecked(false);
                    listener.onMaxReached();
                    return;
                } else {
                    checked.add(contact);
                }
                listener.updateCheckedState();
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    static class ContactViewHolder extends RecyclerView.ViewHolder {
        final CheckBox check;

        ContactViewHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.check);
        }
    }
}
