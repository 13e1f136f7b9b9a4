// Stand-in for the video list library (com.waynell.videolist, not served): the positions of a
// RecyclerView laid out by a LinearLayoutManager.
package com.waynell.videolist.a.a;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class e implements c {
    private final LinearLayoutManager layoutManager;
    private final RecyclerView recyclerView;

    public e(LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
    }

    @Override
    public View a(int index) {
        return recyclerView.getChildAt(index);
    }

    @Override
    public int b() {
        return recyclerView.getChildCount();
    }

    @Override
    public int c() {
        return layoutManager.findFirstVisibleItemPosition();
    }
}
