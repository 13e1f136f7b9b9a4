/*
 * Keeps a checkbox list of identities and an ordered list of the checked ones that the screen
 * reads directly through the public selected field. Each check change updates that list, trims it
 * to the cap, and reports the new count to the optional listener. The cap is 0 until
 * setMaxSelection is called, and 0 means no limit.
 */
package com.welretra.radella.ui.friends;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The identities of ChooseUserActivity: a check box a row, the checked ones in {@link #selected}
 * in the order they were checked. With a cap (setMaxSelection), checking one more than the cap
 * unchecks the oldest choice, so a cap of 1 works as a single choice.
 */
public class IdentityAdapter extends RecyclerView.Adapter<IdentityAdapter.IdentityViewHolder> {

    public interface SelectionListener {
        void onSelectedCountChanged(int count);
    }

    /**
     * Membership is tested with contains and remove, so it relies on UserInfoBean equality, and
     * the list holds each identity at most once.
     */
    public final ArrayList<UserInfoBean> selected = new ArrayList<>();
    private final List<UserInfoBean> identities;
    private final SelectionListener listener;
    private int maxSelection;

    public IdentityAdapter(List<UserInfoBean> identities, SelectionListener listener) {
        this.identities = identities;
        this.listener = listener;
    }

    /**
     * Any value of 0 or less turns the cap off.
     */
    public void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
    }

    @NonNull
    @Override
    public IdentityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IdentityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_friends_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull IdentityViewHolder holder, int position) {
        final UserInfoBean identity = identities.get(position);
        // Detaching the listener first stops setChecked during binding from adding or removing
        // entries.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setText(identity.getUsername());
        holder.check.setChecked(selected.contains(identity));
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    selected.remove(identity);
                } else if (!selected.contains(identity)) {
                    selected.add(identity);
                    // Example with a cap of 2: selected is [A, B], then C is checked, giving [A,
                    // B, C]. Its size of 3 is over the cap, so index 0 is dropped, leaving [B, C].
                    if (maxSelection > 0 && selected.size() > maxSelection) {
                        selected.remove(0);
                        // The dropped identity's box still shows checked, so every row is rebound.
                        // The rebind is posted so it runs after this callback returns.
                        buttonView.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
                // The count is reported on every change, including an uncheck and a check that was
                // trimmed back to the cap.
                if (listener != null) {
                    listener.onSelectedCountChanged(selected.size());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return identities.size();
    }

    static class IdentityViewHolder extends RecyclerView.ViewHolder {
        final CheckBox check;

        IdentityViewHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.check);
        }
    }
}
