// Stand-in for the video list library (com.waynell.videolist, not served): a list item that can
// be made the active one (a feed row whose video plays while it is the most visible row).
package com.waynell.videolist.a.b;

import android.view.View;

public interface a_2 {
    /** How much of the item's view shows, 0..100. */
    int getVisibilityPercents(View view);

    void setActive(View view, int position);

    void deactivate(View view, int position);
}
