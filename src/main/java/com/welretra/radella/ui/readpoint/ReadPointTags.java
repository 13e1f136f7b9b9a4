package com.welretra.radella.ui.readpoint;

import android.content.Context;

/** The log tag of the read points (badges), and the reset of them all (a new session). */
public class ReadPointTags {
    public static final String TAG = "ReadPoint";

    public static void clear(Context context) {
        HotReadPoint.clear();
        NewFriendTracker.clear();
    }
}
