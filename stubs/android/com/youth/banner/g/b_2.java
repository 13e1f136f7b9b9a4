// Stand-in for the Banner 1.4 library's click listener (com.youth.banner:banner 1.4.x is not served);
// the name and member are the shrunk ones the app's code calls.
package com.youth.banner.g;

public interface b_2 {
    /** Called with the index of the page that was clicked. */
    void a(int position);
}
