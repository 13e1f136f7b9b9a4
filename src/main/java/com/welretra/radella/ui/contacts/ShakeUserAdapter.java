/*
 * Binds each ShakeUserBean to a row layout with a name view and a distance view, reading from a
 * list held by reference.
 */
package com.welretra.radella.ui.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.ShakeUserBean;

import java.util.List;
import java.util.Locale;

/** Users found by a shake (ShakeActivity): name and distance a row. */
public class ShakeUserAdapter extends RecyclerView.Adapter<ShakeUserAdapter.ShakeUserViewHolder> {

    private final List<ShakeUserBean> users;

    public ShakeUserAdapter(List<ShakeUserBean> users) {
        this.users = users;
    }

    @NonNull
    @Override
    public ShakeUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShakeUserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shake_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ShakeUserViewHolder holder, int position) {
        ShakeUserBean user = users.get(position);
        // A user with no identity shows an empty name.
        holder.name.setText(user.getIdentity() == null ? null : user.getIdentity().getUsername());
        // Locale.US keeps a decimal point whatever the device locale; one decimal is kept, so 2.36
        // shows as "2.4 km".
        holder.distance.setText(String.format(Locale.US, "%.1f km", user.getDistance()));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Looks up the two views once per holder, not on every bind.
     */
    static class ShakeUserViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView distance;

        ShakeUserViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            distance = itemView.findViewById(R.id.distance);
        }
    }
}
