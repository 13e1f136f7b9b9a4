/*
 * Turns emoji keys in text into pictures by laying ImageSpans over them. getSmiledText wraps the
 * text in a new Spannable and calls addSmiles. addSmiles looks up each regex match with
 * EaseUiManager's emojicon provider.
 */
package com.welretra.radella.im.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.welretra.radella.im.easeui.EaseUiManager;
import com.welretra.radella.im.emojicon.EaseEmojicon;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shows the emoji keys in a text ("[(m1)]" and the like) as their pictures. */
public final class EaseSmileUtils {
    /**
     * Matches "[(", one or more characters that are neither brackets nor parentheses, then ")]";
     * "[(m1)]" matches, while "[()]" and nested keys do not.
     */
    private static final Pattern EMOJI_KEY = Pattern.compile("\\[\\([^\\[\\]()]+\\)\\]");
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    private EaseSmileUtils() {
    }

    /** The text with an image span over every key that the emojicon provider knows. */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        // Null text becomes an empty Spannable, so callers always get a result.
        Spannable spannable = spannableFactory.newSpannable(text == null ? "" : text);
        addSmiles(context, spannable);
        return spannable;
    }

    /** Returns whether any key was replaced. */
    public static boolean addSmiles(Context context, Spannable spannable) {
        EaseUiManager.EmojiconInfoProvider provider = EaseUiManager.getInstance().getEmojiconProvider();
        if (provider == null) {
            return false;
        }
        boolean changed = false;
        Matcher matcher = EMOJI_KEY.matcher(spannable);
        while (matcher.find()) {
            EaseEmojicon emojicon = provider.getEmojicon(matcher.group());
            // Unknown keys and emojicons with resource 0 stay as plain text; the Unicode defaults
            // in DefaultEmojicons are built with 0.
            if (emojicon == null || emojicon.getResId() == 0) {
                continue;
            }
            // A range that any ImageSpan already overlaps is skipped, so running addSmiles twice
            // on the same text adds no second span and reports no change.
            boolean covered = spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length > 0;
            if (!covered) {
                spannable.setSpan(new ImageSpan(context, emojicon.getResId()), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                changed = true;
            }
        }
        return changed;
    }
}
