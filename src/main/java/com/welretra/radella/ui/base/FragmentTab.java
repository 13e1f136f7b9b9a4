package com.welretra.radella.ui.base;

import androidx.annotation.q0;
import androidx.fragment.app.Fragment;

/**
 * Each tab pairs a title string resource with the fragment it displays.
 */
public interface FragmentTab {

    @q0
    int getTitleResId();

    Fragment getFragment();
}
