package com.welretra.radella.model.HomeModel.viewmodel;

import android.view.View;

import com.waynell.videolist.a.b.a_2;

/** A header row of a feed list (labels, search results): never the active item. */
public class HeaderViewModel implements a_2 {

    @Override
    public int a(View view) {
        return 0;
    }

    @Override
    public void a(View view, int position) {
    }

    @Override
    public void b(View view, int position) {
    }
}
