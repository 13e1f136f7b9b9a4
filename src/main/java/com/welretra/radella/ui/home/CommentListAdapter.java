/*
 * Adapter for a post-and-comments screen, built on LoadMoreAdapter's data hooks. Positions run
 * through the feed items first and then the comments, and every hook maps a position by comparing
 * it with feedItems.size(). Clicks are not handled here: the post buttons call the
 * FeedActionListener, and comment taps call the CommentListAdapterListener with the bound comment.
 */
package com.welretra.radella.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.waynell.videolist.a.b.a_2;
import com.welretra.radella.R;
import com.welretra.radella.base.LoadMoreAdapter;
import com.welretra.radella.base.listener.FeedActionListener;
import com.welretra.radella.model.HomeModel.item.FeedItemViewModel;
import com.welretra.radella.model.bean.CommentListBean;
import com.welretra.radella.model.bean.Feeds;

import java.util.List;

/**
 * The post of CommentListActivity on top (its menu and forward buttons go to the screen), then its
 * comments: a tap replies to a comment, a long press asks the screen for the comment's menu.
 */
public class CommentListAdapter extends LoadMoreAdapter {

    public interface CommentListAdapterListener {
        void replyToComment(CommentListBean.CommentBean commentBean);

        void onCommentLongClick(CommentListBean.CommentBean comment);
    }

    private static final int TYPE_POST = 1;
    private static final int TYPE_COMMENT = 2;

    /**
     * Items at the front of the list; each one bound is cast to FeedItemViewModel.
     */
    private final List<a_2> feedItems;
    private final Context context;
    private final FeedActionListener feedActionListener;
    private final List<CommentListBean.CommentBean> comments;
    private final CommentListAdapterListener listener;

    public CommentListAdapter(List<a_2> feedItems, Context context, FeedActionListener feedActionListener,
                              List<CommentListBean.CommentBean> comments, CommentListAdapterListener listener) {
        this.feedItems = feedItems;
        this.context = context;
        this.feedActionListener = feedActionListener;
        this.comments = comments;
        this.listener = listener;
        // The adapter starts with setHasMore(false) and never changes it itself.
        setHasMore(false);
    }

    @Override
    protected int getDataCount() {
        // With 1 feed item and 3 comments there are 4 data rows: position 0 is the post, and 1 to
        // 3 are comments 0 to 2.
        return feedItems.size() + comments.size();
    }

    @Override
    protected int getDataViewType(int position) {
        return position < feedItems.size() ? TYPE_POST : TYPE_COMMENT;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_POST ? R.layout.comment_list_post_item : R.layout.comment_list_comment_item;
        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract; child views are
        // looked up by id on each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    protected void onBindDataViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (getDataViewType(position) == TYPE_POST) {
            // The menu callback gets the data position captured at this bind.
            final int itemPosition = position;
            Feeds.FeedsItem item = ((FeedItemViewModel) feedItems.get(position)).getItem();
            ((TextView) view.findViewById(R.id.poster)).setText(item.getRealPoster() == null ? null : item.getRealPoster().getUsername());
            ((TextView) view.findViewById(R.id.content)).setText(item.getContent());
            view.findViewById(R.id.menu).setOnClickListener(v -> feedActionListener.showPostMenu(itemPosition));
            view.findViewById(R.id.forward).setOnClickListener(v -> feedActionListener.clickForward());
        } else {
            // Comments start right after the feed items, so their index is the position minus
            // feedItems.size().
            final CommentListBean.CommentBean comment = comments.get(position - feedItems.size());
            ((TextView) view.findViewById(R.id.poster)).setText(comment.getPoster() == null ? null : comment.getPoster().getUsername());
            ((TextView) view.findViewById(R.id.content)).setText(comment.getReplyTo() == null ? comment.getContent()
                    : context.getString(R.string.comment_reply_to, comment.getReplyTo().getUsername(), comment.getContent()));
            view.setOnClickListener(v -> listener.replyToComment(comment));
            // Returning true consumes the long press, so the tap listener does not also fire for
            // it.
            view.setOnLongClickListener(v -> {
                listener.onCommentLongClick(comment);
                return true;
            });
        }
    }
}
