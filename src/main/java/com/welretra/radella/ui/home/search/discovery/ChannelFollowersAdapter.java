package com.welretra.radella.ui.home.search.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.UserInfoBean;

import java.util.List;

/**
 * A channel's followers, one cell each, and a closing footer row after them.
 */
public class ChannelFollowersAdapter extends RecyclerView.Adapter<ChannelFollowersAdapter.Holder> {

    private final List<UserInfoBean> members;

    public ChannelFollowersAdapter(List<UserInfoBean> members) {
        this.members = members;
    }

    @Override
    public int getItemCount() {
        return members.size() + 1;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(position < members.size() ? members.get(position).getUsername() : "");
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
        }
    }
}
