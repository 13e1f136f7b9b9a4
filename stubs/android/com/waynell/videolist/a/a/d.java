// Stand-in for the video list library (com.waynell.videolist, not served): keeps one item of a list
// active, the most visible of the shown ones.
package com.waynell.videolist.a.a;

import android.view.View;

import com.waynell.videolist.a.b.a_2;

import java.util.List;

public class d {
    private final b_2 callback;
    private final List<? extends a_2> items;
    private int activePosition = -1;
    private View activeView;

    public d(b_2 callback, List<? extends a_2> items) {
        this.callback = callback;
        this.items = items;
    }

    /** Makes the most visible shown item active; firstPosition is the adapter position of child 0. */
    public void a(c positions, int firstPosition) {
        int best = -1;
        int bestPercents = 0;
        View bestView = null;
        for (int i = 0; i < positions.b(); i++) {
            int position = firstPosition + i;
            View view = positions.a(i);
            if (position < 0 || position >= items.size() || view == null) {
                continue;
            }
            int percents = items.get(position).a(view);
            if (percents > bestPercents) {
                best = position;
                bestPercents = percents;
                bestView = view;
            }
        }
        if (best == -1 || best == activePosition) {
            return;
        }
        if (activePosition >= 0 && activePosition < items.size() && activeView != null) {
            callback.deactivate(items.get(activePosition), activeView, activePosition);
        }
        activePosition = best;
        activeView = bestView;
        callback.activate(items.get(best), bestView, best);
    }
}
