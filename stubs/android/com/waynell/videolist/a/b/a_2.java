// Stand-in for the video list library's list item (com.waynell.videolist, not served): an item of a
// list whose most visible entry is made active (its video plays) as the list scrolls.
package com.waynell.videolist.a.b;

import android.view.View;

public interface a_2 {
    /** How much of the item's view shows, 0 to 100. */
    int a(View view);

    /** The item became the active one (setActive). */
    void a(View view, int position);

    /** The item stopped being the active one (deactivate). */
    void b(View view, int position);
}
