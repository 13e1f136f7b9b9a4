package com.welretra.radella.ui.home;

import com.sytavik.welretra.lib.ui.BaseEventFragment;

/**
 * A placeholder fragment.
 */
public class PlaceholderFragment extends BaseEventFragment {
}
