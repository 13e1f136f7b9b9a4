package com.welretra.radella.widget;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.welretra.radella.R;

/**
 * Gives the app's tab bars one look: tab_text_color for the labels (selected and not) and the
 * primary colour for the indicator.
 */
public class TabLayoutUtils {
    public static void applyStyle(TabLayout tabLayout) {
        Context context = tabLayout.getContext();
        tabLayout.setTabTextColors(ContextCompat.getColorStateList(context, R.color.tab_text_color));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }
}
