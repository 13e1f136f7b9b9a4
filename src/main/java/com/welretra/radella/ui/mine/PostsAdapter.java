/*
 * Shows a list of posts, each row naming the poster and showing the post's text, and a single
 * empty-text row while the list is empty. The item count and the view type both look only at
 * whether items is empty, and one row layout serves both types. When the poster is the profile's
 * user, the row shows that user's alias in place of the username.
 */
package com.welretra.radella.ui.mine;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.model.HomeModel.item.FeedItemViewModel;
import com.welretra.radella.model.bean.Feeds;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.waynell.videolist.a.b.a_2;

import java.util.List;

/**
 * A user's posts: one row per post (who posted it, under the alias I gave them, and its text); the
 * empty text while there is none.
 */
public class PostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** What the screen hears from the rows. */
    public interface OnPostsAdapterListener {
    }

    private static final int TYPE_POST = 0;
    private static final int TYPE_EMPTY = 1;

    private final List<a_2> items;
    private final Context context;
    private final View.OnClickListener clickListener;
    private UserInfoOtherBean userInfo;
    private OnPostsAdapterListener adapterListener;
    /**
     * A string resource id; 0 means none was set, and then an empty list shows no rows at all.
     */
    private int emptyText;

    public PostsAdapter(UserInfoOtherBean userInfo, List<a_2> items, Context context, View.OnClickListener clickListener) {
        this.userInfo = userInfo;
        this.items = items;
        this.context = context;
        this.clickListener = clickListener;
    }

    public void setUserInfo(UserInfoOtherBean userInfo) {
        this.userInfo = userInfo;
        notifyDataSetChanged();
    }

    public void setAdapterListener(OnPostsAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public void setEmptyText(int emptyText) {
        this.emptyText = emptyText;
        // Only the empty-state row depends on this text, so a list that has posts is not redrawn.
        if (items.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.isEmpty() ? TYPE_EMPTY : TYPE_POST;
    }

    @Override
    public int getItemCount() {
        // For example, no posts with emptyText set gives 1 row, no posts with emptyText 0 gives 0
        // rows, and 5 posts gives 5 rows.
        return items.isEmpty() && emptyText != 0 ? 1 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.item_user_post, parent, false);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView poster = holder.itemView.findViewById(R.id.tv_name);
        TextView content = holder.itemView.findViewById(R.id.tv_content);
        // The empty row clears the name too, since a recycled holder may still carry a poster from
        // a post row.
        if (getItemViewType(position) == TYPE_EMPTY) {
            poster.setText("");
            content.setText(emptyText);
            return;
        }
        // Every item is cast to FeedItemViewModel here, so the list must hold only that type.
        Feeds.FeedsItem feed = ((FeedItemViewModel) items.get(position)).getItem();
        UserInfoBean who = feed.getPost() == null ? null : feed.getPost().getPoster();
        String name = who == null ? "" : who.getUsername();
        // The alias replaces the name only when the poster's id equals the profile user's id and
        // the alias is non-empty; if any piece is missing, the username stays.
        if (who != null && userInfo != null && userInfo.getIdentity() != null && who.getId() != null
                && who.getId().equals(userInfo.getIdentity().getId())
                && !TextUtils.isEmpty(userInfo.getAlias())) {
            name = userInfo.getAlias();
        }
        poster.setText(name);
        content.setText(feed.getPost() == null ? "" : feed.getPost().getContent());
    }
}
