package com.welretra.radella.ui.home.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.ChannelDetailBean;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.welretra.radella.utils.BoolUtils;

import java.util.List;

/**
 * Identity and channel rows of a search, each with its follow button.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.Holder> {

    /** What the search result screen does for its header rows. */
    public interface Listener {
        void openMoreResults();

        void toggleFollowIdentity(UserInfoOtherBean userInfo);

        void toggleFollowChannel(ChannelDetailBean channel);
    }

    private final List<Object> results;
    private final FollowContract.View2 view;

    public SearchResultAdapter(List<Object> results, FollowContract.View2 view) {
        this.results = results;
        this.view = view;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.bind(results.get(position), view);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final Button follow;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            follow = itemView.findViewById(R.id.btn_follow);
        }

        void bind(final Object result, final FollowContract.View2 view) {
            boolean followed;
            if (result instanceof UserInfoOtherBean) {
                UserInfoOtherBean user = (UserInfoOtherBean) result;
                name.setText(user.getIdentity().getUsername());
                followed = user.isFollowed();
            } else {
                ChannelDetailBean channel = (ChannelDetailBean) result;
                name.setText(channel.getChannel().getName());
                followed = BoolUtils.isTrue(channel.getFollowed());
            }
            follow.setText(followed ? R.string.unfollow : R.string.follow);
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (result instanceof UserInfoOtherBean) {
                        view.toggleUserFollow((UserInfoOtherBean) result);
                    } else {
                        view.toggleChannelFollow((ChannelDetailBean) result);
                    }
                }
            });
        }
    }
}
