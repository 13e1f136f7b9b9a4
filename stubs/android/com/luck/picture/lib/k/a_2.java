// Stand-in for PictureSelector 2.2 (com.luck.picture.lib; that version is not served), under the
// shrunk names the app calls: the selector's event on its bus (EventEntity).
package com.luck.picture.lib.k;

import java.util.List;

public class a_2 {
    public int what;
    public List<b_2> medias;

    public a_2(int what, List<b_2> medias) {
        this.what = what;
        this.medias = medias;
    }
}
