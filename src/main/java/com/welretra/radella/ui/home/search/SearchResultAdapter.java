/*
 * Binds search results as rows with a follow button, in one of two modes chosen by the
 * constructor. With only a results list, every row is a result. With a feed list, the first
 * results head the feed, followed by an optional more row and then posts. Both modes send follow
 * taps through a FollowContract.View2; the second constructor wraps its Listener in one, so
 * Holder.bind works the same either way.
 */
package com.welretra.radella.ui.home.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.waynell.videolist.a.b.a_2;
import com.welretra.radella.R;
import com.welretra.radella.model.HomeModel.item.FeedItemViewModel;
import com.welretra.radella.model.bean.ChannelDetailBean;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.welretra.radella.utils.BoolUtils;

import java.util.List;

/**
 * Identity and channel rows of a search, each with its follow button. On the result screen the
 * rows are the heads of its feed list: up to three results, a "more results" row when there are
 * more, then the matching posts.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.Holder> {

    /** What the search result screen does for its header rows. */
    public interface Listener {
        void openMoreResults();

        void toggleFollowIdentity(UserInfoOtherBean userInfo);

        void toggleFollowChannel(ChannelDetailBean channel);
    }

    private static final int TYPE_RESULT = 0;
    private static final int TYPE_MORE = 1;
    private static final int TYPE_POST = 2;

    private final List<Object> results;
    private final FollowContract.View2 view;
    /** The feed list (null on the more-results screen, where the list is the results alone). */
    private final List<a_2> items;
    private final Listener listener;

    public SearchResultAdapter(List<Object> results, FollowContract.View2 view) {
        this.results = results;
        this.view = view;
        // Without a feed list, getItemViewType never returns the more or post type, so this
        // adapter never calls onPlaceholder in this mode.
        this.items = null;
        this.listener = null;
    }

    public SearchResultAdapter(List<a_2> items, Context context, final Listener listener, List<Object> results, Activity host) {
        this.items = items;
        this.listener = listener;
        this.results = results;
        // Adapts the screen's Listener to View2: a tap on the placeholder row means open more
        // results.
        this.view = new FollowContract.View2() {
            @Override
            public void onPlaceholder() {
                listener.openMoreResults();
            }

            @Override
            public void toggleUserFollow(UserInfoOtherBean bean) {
                listener.toggleFollowIdentity(bean);
            }

            @Override
            public void toggleChannelFollow(ChannelDetailBean channel) {
                listener.toggleFollowChannel(channel);
            }
        };
    }

    @Override
    public int getItemCount() {
        // In feed mode the count is items.size(), so items must also hold entries at the result
        // and more positions.
        return items == null ? results.size() : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 results, rows 0 to 2 are results, row 3 is the more row and row 4 onward are
        // posts; with 3 results, row 3 is already a post.
        if (items == null || position < Math.min(3, results.size())) {
            return TYPE_RESULT;
        }
        return position == 3 && results.size() > 3 ? TYPE_MORE : TYPE_POST;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_RESULT ? R.layout.item_search_result : R.layout.item_group_type;
        // The more row and post rows share item_group_type with the search guide's title and post
        // rows.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_RESULT) {
            // Result rows read results by their own position, which is valid because they come
            // first.
            holder.bind(results.get(position), view);
        } else if (type == TYPE_MORE) {
            holder.name.setText(R.string.search_more_results);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.onPlaceholder();
                }
            });
        } else {
            // Posts read items at the same position, not at an offset one.
            bindPost(holder.name, items.get(position));
        }
    }

    /** A post row: its poster and text. */
    static void bindPost(TextView text, a_2 item) {
        // Only FeedItemViewModel items are written; a missing poster drops the name prefix and
        // leaves the content alone.
        if (item instanceof FeedItemViewModel) {
            com.welretra.radella.model.bean.PostBeanResult post = ((FeedItemViewModel) item).getItem().getPost();
            text.setText((post.getPoster() != null ? post.getPoster().getUsername() + ": " : "") + post.getContent());
        }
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
            // Anything that is not a UserInfoOtherBean is cast to ChannelDetailBean.
            if (result instanceof UserInfoOtherBean) {
                UserInfoOtherBean user = (UserInfoOtherBean) result;
                name.setText(user.getIdentity().getUsername());
                followed = user.isFollowed();
            } else {
                ChannelDetailBean channel = (ChannelDetailBean) result;
                name.setText(channel.getChannel().getName());
                followed = BoolUtils.isTrue(channel.getFollowed());
            }
            // The label reflects the bound state only; a tap calls the toggle, and the text
            // changes only when the row is bound again.
            follow.setText(followed ? R.string.unfollow : R.string.follow);
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type is checked again at tap time so each kind reaches its own toggle.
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
