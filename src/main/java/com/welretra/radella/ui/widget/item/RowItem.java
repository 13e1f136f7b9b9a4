/*
 * Holds the display state of one generic row and the callback run when it is tapped. The nested
 * builder makes titled rows with a right icon, including rows whose tap launches an activity with
 * optional extras.
 */
package com.welretra.radella.ui.widget.item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class RowItem {
    public String title;
    public String subtitle;
    public String rightText;
    /**
     * Zero means no icon; the view holder then hides the icon view.
     */
    public int iconRes = 0;
    public String description;
    public RowItemListener listener;
    public boolean showBubble = false;
    public boolean hasSwitch = false;
    public boolean switchChecked = false;
    public boolean showRightIcon = false;

    public void dispatchClick() {
        if (listener != null) {
            listener.onClick(this);
        }
    }

    public static class RowItemBuilder {
        public static RowItem create(final Context context, int titleResId, RowItemListener listener) {
            RowItem item = new RowItem();
            // The title string is resolved once here, so the item keeps this text rather than the
            // resource id.
            item.title = context.getString(titleResId);
            item.listener = listener;
            item.showRightIcon = true;

            return item;
        }

        // Launch Activity
        public static RowItem createLaunch(final Context context, int titleResId, final Class c) {
            return createLaunchWithExtras(context, titleResId, c, null);
        }

        public static RowItem createLaunchWithExtras(final Context context, int titleResId, final Class c, final Bundle extras) {
            RowItem item = create(context, titleResId, new RowItemListener() {
                @Override
                public void onClick(RowItem item) {
                    // A new explicit intent is built on every tap, aimed at class c through the
                    // captured context, and the extras bundle is added only when it is non-null.
                    Intent intent = new Intent();
                    intent.setClass(context, c);
                    if (extras != null) {
                        intent.putExtras(extras);
                    }
                    context.startActivity(intent);
                }
            });

            return item;
        }
    }


    public interface RowItemListener {
        void onClick(RowItem item);
    }
}
