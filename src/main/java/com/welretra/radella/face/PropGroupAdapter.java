/*
 * Lists PropManager's groups as text buttons and reports the chosen group's id together with a
 * copy of its props. The constructor installs itself as the manager's data listener, replacing any
 * earlier one. Each load then swaps in the new groups, rebinds, and reports the group at the
 * remembered position again. Because that position starts at 0, the first group is reported as
 * soon as data arrives, if a listener is set.
 */
package com.welretra.radella.face;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.protocol.model.PropInfo;
import com.welretra.radella.R;

import java.util.List;

public class PropGroupAdapter extends RecyclerView.Adapter<PropGroupAdapter.GroupViewHolder> {
    private PropManager manager;
    /**
     * Starts at 0, so the first group counts as selected before any click.
     */
    private int selectedPosition = 0;
    private Button selectedButton = null;
    private OnGroupSelectedListener listener;
    /**
     * Empty until the manager first reports data, so the list shows no rows.
     */
    private PropGroup[] groups = new PropGroup[0];

    public PropGroupAdapter(PropManager manager) {
        this.manager  = manager;
        observeData();
    }

    public interface OnGroupSelectedListener {
        void onGroupSelected(int groupId, List<PropInfo> props);
    }


    class GroupViewHolder extends RecyclerView.ViewHolder {
        Button nameButton;

        public GroupViewHolder(View itemView) {
            super(itemView);
            nameButton = itemView.findViewById(R.id.prop_type_name);
        }

        public void select() {
            PropGroupAdapter.this.setSelectedStyle(nameButton);
        }

        public void deselect() {
            PropGroupAdapter.this.setNormalStyle(nameButton);
        }

        public void setName(String name) {
            nameButton.setText(name);
        }
    }

    private void observeData() {
        manager.setListener(new PropManager.OnDataChangedListener() {
            @Override
            public void onDataChanged() {
                groups = PropGroupAdapter.this.manager.getGroups();
                PropGroupAdapter.this.notifyDataSetChanged();
                // If the new data has fewer groups, notifySelected drops an out-of-range position.
                notifySelected(selectedPosition);
            }
        });
    }

    private void notifySelected(int position) {
        if (position < 0 || position >= groups.length) {
            return;
        }

        if (listener != null) {
            // getGroupProps returns a copy, so the receiver may change it freely.
            listener.onGroupSelected(groups[position].groupId,
                    manager.getGroupProps(groups[position].groupId));
        }
    }

    @Override
    public void onBindViewHolder(final GroupViewHolder holder, final int position) {
        // Same selection scheme as PropAdapter: the position survives rebinding, and the button
        // allows a quick unhighlight on click.
        final int adapterPosition = holder.getAdapterPosition();
        holder.setName(groups[position].groupName);
        if (adapterPosition == selectedPosition) {
            holder.select();
            selectedButton = holder.nameButton;
        } else {
            holder.deselect();
        }

        holder.nameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedButton != null) {
                    setNormalStyle(selectedButton);
                }
                selectedButton = holder.nameButton;
                holder.select();

                // The listener is called before selectedPosition is updated.
                notifySelected(adapterPosition);

                selectedPosition = adapterPosition;
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.length;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(parent
                .getContext()).inflate(
                R.layout.face_prop_name, null));
    }

    /**
     * Selection is shown only by text colour: white normally, yellow when selected.
     */
    public void setNormalStyle(Button button) {
        button.setTextColor(button.getResources().getColor(R.color.colorWhite));
    }

    public void setSelectedStyle(Button button) {
        button.setTextColor(button.getResources().getColor(R.color.faceunityYellow));
    }

    public void setListener(OnGroupSelectedListener listener) {
        this.listener = listener;
    }
}
