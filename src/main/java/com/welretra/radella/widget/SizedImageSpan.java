package com.welretra.radella.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span whose drawable is scaled to the given size (the text size of the line it sits in),
 * keeping its aspect ratio, and aligned with the text's baseline.
 */
public class SizedImageSpan extends ImageSpan {
    private final int size;
    private Drawable sized;

    public SizedImageSpan(Context context, int resourceId, int size) {
        super(context, resourceId, ALIGN_BASELINE);
        this.size = size;
    }

    @Override
    public Drawable getDrawable() {
        if (sized == null) {
            sized = super.getDrawable();
            int width = sized.getIntrinsicWidth();
            int height = sized.getIntrinsicHeight();
            int scaledWidth = width > 0 && height > 0 ? Math.round(size * (float) width / height) : size;
            sized.setBounds(0, 0, scaledWidth, size);
        }
        return sized;
    }
}
