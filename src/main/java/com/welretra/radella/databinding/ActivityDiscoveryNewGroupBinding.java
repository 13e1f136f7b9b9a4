package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.welretra.radella.R;

/** Binding of layout activity_discovery_new_group (written by hand: the members DiscoveryNewGroupActivity uses). */
public class ActivityDiscoveryNewGroupBinding extends ViewDataBinding {

    private final View create;

    public ActivityDiscoveryNewGroupBinding(View root) {
        super(root);
        create = root.findViewById(R.id.create);
    }

    public void setCanCreate(boolean canCreate) {
        create.setEnabled(canCreate);
    }
}
