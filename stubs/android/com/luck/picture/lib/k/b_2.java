// Stand-in for PictureSelector 2.2 (com.luck.picture.lib; that version is not served), under the
// shrunk names the app calls: LocalMedia as the selector screen names it.
package com.luck.picture.lib.k;

import com.luck.picture.lib.entity.LocalMedia;

public class b_2 extends LocalMedia {
    public b_2(String path, long duration, String pictureType) {
        super(path, duration, pictureType);
    }
}
