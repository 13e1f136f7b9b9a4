// Stand-in for the video list library (com.waynell.videolist, not served): switches the active item.
package com.waynell.videolist.a.a;

import android.view.View;

import com.waynell.videolist.a.b.a_2;

public class b_2 {
    public void activate(a_2 item, View view, int position) {
        item.a(view, position);
    }

    public void deactivate(a_2 item, View view, int position) {
        item.b(view, position);
    }
}
