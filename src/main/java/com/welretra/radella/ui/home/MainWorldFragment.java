package com.welretra.radella.ui.home;

import android.view.View;
import android.view.ViewGroup;

/**
 * The home search bar's click helper: HomeTabFragment makes the whole search view open the search
 * screen, so every view inside it gets the same click and long-click listeners.
 */
public class MainWorldFragment {
    public static void setClickListenersRecursively(View view, View.OnClickListener onClick,
                                                   View.OnLongClickListener onLongClick) {
        view.setOnClickListener(onClick);
        view.setOnLongClickListener(onLongClick);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setClickListenersRecursively(group.getChildAt(i), onClick, onLongClick);
            }
        }
    }
}
