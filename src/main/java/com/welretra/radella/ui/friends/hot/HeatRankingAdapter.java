/*
 * Shows each ranked user as one text line: place, name and the score chosen by the ranking type.
 * The line is highlighted when its id matches the signed-in identity's.
 */
package com.welretra.radella.ui.friends.hot;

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
 * The rows of MoreHeatRankingActivity: place, name and the score the ranking type counts (0 heat
 * index, 1 followers, 2 posts). The own row (same id as self) is marked.
 */
public class HeatRankingAdapter extends RecyclerView.Adapter<HeatRankingAdapter.RankViewHolder> {
    private final List<UserInfoBean> users;
    private final UserInfoBean self;
    private final int type;

    public HeatRankingAdapter(List<UserInfoBean> users, UserInfoBean self, int type) {
        this.users = users;
        this.self = self;
        this.type = type;
    }

    @NonNull
    @Override
    public RankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RankViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RankViewHolder holder, int position) {
        UserInfoBean user = users.get(position);
        // Any type other than 0 or 1 shows the post count.
        String score = type == 0 ? user.getHeatIndex() : type == 1 ? user.getFollowerCount() : user.getPostCount();
        // Place is position plus one, and a missing score shows as "0". Example: position 2, name
        // Ann, heat index 40 gives "3. Ann  40".
        holder.name.setText((position + 1) + ". " + user.getUsername() + "  " + (score == null ? "0" : score));
        // A missing self or self id leaves every row unhighlighted. Ids are compared with equals.
        holder.name.setSelected(self != null && self.getId() != null && self.getId().equals(user.getId()));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class RankViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        RankViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }
    }
}
