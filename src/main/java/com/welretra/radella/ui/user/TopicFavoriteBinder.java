/*
 * Shows TopicInfo rows in a multi-type RecyclerView list. Each row shows the formatted topic name,
 * plus a count when the hot value is positive, and tapping the row opens the topic detail screen.
 * The delete button is shown when a PageListener is set before the holder is created. Pressing it
 * sends the row's adapter position to that listener through a weak reference.
 */
package com.welretra.radella.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.protocol.model.TopicInfo;
import com.welretra.radella.R;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.PageListener;
import com.welretra.radella.ui.topic.TopicDetailActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class TopicFavoriteBinder extends MultiTypeAdapter.ItemProvider<TopicFavoriteBinder.ViewHolder, TopicInfo> {
    private PageListener listener;

    /**
     * Call this before holders are created: createViewHolder passes the current listener to each
     * new holder, and existing holders keep the listener they already have.
     */
    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    public TopicFavoriteBinder(Fragment fragment) {
    }


    @Override
    public boolean accepts(Object item) {
        return item instanceof TopicInfo;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.search_topic_row, parent, false));
        // A null listener keeps the delete button hidden for this holder.
        holder.setListener(listener);
        return holder;
    }

    @Override
    public void onBind(TopicInfo item, ViewHolder holder, int position) {
        holder.bind(item);
    }

    @Override
    public void bind(TopicInfo item, ViewHolder holder, int position, List payloads) {
        // Rows with payloads are left unchanged, so only a full bind refreshes the texts.
        if (payloads == null || payloads.size() <= 0) {
            super.bind(item, holder, position, null);
        }
    }

    @Override
    public long getItemId(TopicInfo item, int position) {
        // The position serves as the item id, so a topic's id changes when rows above it are added
        // or removed.
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView nameView;
        private TextView descView;
        private ImageButton deleteButton;
        private WeakReference<PageListener> listenerRef;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            descView = itemView.findViewById(R.id.desc);
            deleteButton = itemView.findViewById(R.id.delete);
            // Hidden until setListener decides whether it shows.
            deleteButton.setVisibility(View.GONE);
            deleteButton.setOnClickListener(this);
        }

        void setListener(PageListener listener) {
            // Held weakly, so the row does not keep the listener alive; once the listener is
            // collected, delete clicks do nothing.
            listenerRef = new WeakReference<>(listener);
            if (listener == null) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == deleteButton) {
                if (listenerRef != null && listenerRef.get() != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder
                    // has no current adapter position, and that value is passed on unchanged.
                    listenerRef.get().onPageSelected(getAdapterPosition());
                }
            }
        }

        void bind(TopicInfo topic) {
            Context ct = itemView.getContext();
            nameView.setText(ct.getString(R.string.topic_fmt, topic.name));
            if (topic.hotValue > 0) {
                descView.setText(ct.getString(R.string.topic_count_fmt, topic.hotValue));
                descView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row's layout the same whether or not a
                // count is shown.
                descView.setVisibility(View.INVISIBLE);
            }

            // Set on every bind, so the click opens the topic this holder currently shows.
            itemView.setOnClickListener(v -> {
                TopicDetailActivity.open(topic.name, topic.tid);
            });
        }
    }
}
