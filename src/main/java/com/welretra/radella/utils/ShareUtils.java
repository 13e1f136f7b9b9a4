package com.welretra.radella.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares a link through the system's share sheet: the text is the description (if any) and the
 * link, the subject the title; the image URL, when there is one, goes with it as a stream extra.
 * (share.ShareUtils sends a link to one fixed messaging app.)
 */
public class ShareUtils {
    public static void share(Activity activity, String description, String imageUrl, String link, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String text = TextUtils.isEmpty(description) ? link : description + "\n" + link;
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        if (!TextUtils.isEmpty(imageUrl)) {
            intent.putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse(imageUrl));
        }
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
