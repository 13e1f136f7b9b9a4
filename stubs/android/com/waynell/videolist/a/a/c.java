// Stand-in for the video list library (com.waynell.videolist, not served): what the active-item
// calculator reads of a list's positions.
package com.waynell.videolist.a.a;

import android.view.View;

public interface c {
    /** The child view at this index among the shown ones. */
    View a(int index);

    /** How many item views show. */
    int b();

    /** The adapter position of the first shown item. */
    int c();
}
