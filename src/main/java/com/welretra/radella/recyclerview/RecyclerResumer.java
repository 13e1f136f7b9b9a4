/*
 * Observes a lifecycle and, on each resume, rebinds the items visible in an MNRecyclerView by
 * notifying its inner adapter with a payload. The footer wrapper's observer then relays that
 * notice to the RecyclerView.
 */
package com.welretra.radella.recyclerview;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class RecyclerResumer implements LifecycleObserver {
    public static final Object PAYLOAD = new Object();
    MNRecyclerView recyclerView;

    public RecyclerResumer (MNRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // 重新绑定可视范围内的内容
        androidx.core.util.Pair<Integer, Integer> range = recyclerView.getRecycleViewVisableRange();
        if (range.first >= 0 && range.second > 0) {
            recyclerView.getAdapter().notifyItemRangeChanged(range.first, range.second, PAYLOAD);
        }
    }

}
