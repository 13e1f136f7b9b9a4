// Stand-in for PictureSelector 2.2 (com.luck.picture.lib; that version is not served), under the
// names the app calls: where a bus subscriber runs.
package com.luck.picture.lib.rxbus2;

public enum ThreadMode {
    MAIN, POSTING
}
