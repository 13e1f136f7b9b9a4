/*
 * Wraps a vertical list over a ConversationAdapter created with the view. setUpData replaces the
 * adapter's list and redraws at once. scheduleRefresh posts one delayed redraw on the main looper,
 * and each new call pushes it back by another 100 ms. notifyDataChanged runs the redraw and also
 * cancels any pending one, so a direct call and a scheduled one do not both fire.
 */
package com.welretra.radella.im.conversation.recyclerholder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMBase;

import java.util.List;

/**
 * The conversation list. It shows the list it is handed; scheduleRefresh folds the refreshes asked
 * for within a short time into one.
 */
public class ConversationRecyclerView extends RecyclerView {

    private static final long REFRESH_DELAY_MS = 100;

    private final ConversationAdapter adapter = new ConversationAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The same Runnable instance must be posted and removed each time, because removeCallbacks
     * matches it by identity.
     */
    private final Runnable refresh = this::notifyDataChanged;

    public ConversationRecyclerView(Context context) {
        this(context, null);
    }

    public ConversationRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    public void setUpData(List<? extends EMBase> conversations) {
        adapter.setConversations(conversations);
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(ConversationAdapter.ConversationItemListener listener) {
        adapter.setListener(listener);
    }

    public void notifyDataChanged() {
        handler.removeCallbacks(refresh);
        adapter.notifyDataSetChanged();
    }

    public void scheduleRefresh() {
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, REFRESH_DELAY_MS);
    }
}
