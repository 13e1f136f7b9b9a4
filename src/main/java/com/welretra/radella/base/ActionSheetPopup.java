/*
 * Builds a bottom action sheet out of rows, each appended to the end of one white vertical column.
 * The row builder gives every title the same padded, vertically centred text, and the icon
 * variants put an image before it, with the text taking the remaining width. The alert row reuses
 * the icon row and then recolours its title. Info and toggle rows add a separate "?" target with
 * its own listener, so a tap there is handled apart from the row's main action.
 */
package com.welretra.radella.base;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretra.radella.widget.BasePopupWindow;

/**
 * A sheet of actions at the bottom of the screen: plain rows (addItem) and rows with an icon
 * showing a setting's state, its title and explanation, and a "?" that opens more (addToggleItem).
 */
public class ActionSheetPopup extends BasePopupWindow {
    /**
     * The column every add method appends to; it stays null until createContentView runs, so
     * adding a row before then throws a NullPointerException.
     */
    private LinearLayout items;

    public ActionSheetPopup(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView() {
        items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackgroundColor(Color.WHITE);
        return items;
    }

    private TextView row(String title) {
        TextView text = new TextView(activity);
        text.setText(title);
        text.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16 density-independent pixels to pixels for every side, for example a density
        // of 2.0 gives 32 px and 1.5 gives 24 px after rounding.
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        return text;
    }

    public void addItem(String title, View.OnClickListener listener) {
        TextView item = row(title);
        item.setOnClickListener(listener);
        items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** A row with an icon before its title. */
    public void addItem(String title, int iconRes, View.OnClickListener listener) {
        LinearLayout item = new LinearLayout(activity);
        item.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(iconRes);
        item.addView(icon);
        // Width 0 with weight 1 makes the title fill whatever width the icon leaves, so long
        // titles wrap instead of pushing the icon out.
        item.addView(row(title), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        item.setOnClickListener(listener);
        items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** A row of an action that cannot be undone (delete, report), in red. */
    public void addAlertItem(String title, int iconRes, View.OnClickListener listener) {
        addItem(title, iconRes, listener);
        // Relies on the icon addItem appending exactly one LinearLayout as the last child, with
        // the icon first and the title at index 1; changing that order breaks these casts.
        LinearLayout item = (LinearLayout) items.getChildAt(items.getChildCount() - 1);
        ((TextView) item.getChildAt(1)).setTextColor(Color.RED);
    }

    /** A row with an icon before its title and a "?" after it that explains the row (infoListener). */
    public void addInfoItem(String title, int iconRes, View.OnClickListener listener, View.OnClickListener infoListener) {
        LinearLayout item = new LinearLayout(activity);
        item.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(iconRes);
        item.addView(icon);
        item.addView(row(title), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // The "?" has its own click listener, so a tap on it runs infoListener and not the row's
        // listener.
        TextView info = row("?");
        info.setOnClickListener(infoListener);
        item.addView(info);
        item.setOnClickListener(listener);
        items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addToggleItem(String title, String explanation, int iconRes, View.OnClickListener listener,
                              View.OnClickListener explainListener) {
        LinearLayout item = new LinearLayout(activity);
        item.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(iconRes);
        item.addView(icon);
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(row(title));
        // The explanation uses the same padding as the title and is turned grey so it reads as
        // secondary text under it.
        TextView subtitle = row(explanation);
        subtitle.setTextColor(Color.GRAY);
        texts.addView(subtitle);
        item.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView explain = row("?");
        explain.setOnClickListener(explainListener);
        item.addView(explain);
        item.setOnClickListener(listener);
        items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
