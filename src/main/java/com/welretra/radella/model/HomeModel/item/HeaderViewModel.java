package com.welretra.radella.model.HomeModel.item;

import android.view.View;

import com.waynell.videolist.a.b.a_2;

/** The header row above a feed list's posts: it has no video and is never the active item. */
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
