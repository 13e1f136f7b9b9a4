// Stand-in for PictureSelector 2.2 (com.luck.picture.lib; that version is not served), under the
// shrunk names the app calls: the result intent of a selection (PictureSelector.putIntentResult).
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.k.b_2;

import java.util.ArrayList;
import java.util.List;

public final class d_2 {
    private d_2() {
    }

    public static Intent a(List<b_2> medias) {
        return PictureSelector.putIntentResult(new ArrayList<>(medias));
    }
}
