package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.welretra.radella.R;
import com.welretra.radella.widget.TabView;

/** Binding of layout activity_new_discovery (written by hand: the members its screens use). */
public class ActivityNewDiscoveryBinding extends ViewDataBinding {

    public final TabView tabPager;

    public ActivityNewDiscoveryBinding(View root) {
        super(root);
        tabPager = root.findViewById(R.id.tab_pager);
    }
}
