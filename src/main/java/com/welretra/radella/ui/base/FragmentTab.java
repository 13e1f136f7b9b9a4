package com.welretra.radella.ui.base;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

/**
 * Each tab pairs a title string resource with the fragment it displays.
 */
public interface FragmentTab {

    @StringRes
    int getTitleResId();

    Fragment getFragment();
}
