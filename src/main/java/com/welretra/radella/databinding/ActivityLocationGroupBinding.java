/*
 * Drives the location-group screen: the picked location's text goes into the location view, and
 * the next button is enabled only while setLocationPicked was last given true. The two setters are
 * independent, so the caller keeps them consistent.
 */
package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.welretra.radella.R;

/** Binding of layout activity_location_group (written by hand: the members CreateLocationGroupActivity uses). */
public class ActivityLocationGroupBinding extends ViewDataBinding {

    private final TextView location;
    private final View next;

    public ActivityLocationGroupBinding(View root) {
        super(root);
        location = root.findViewById(R.id.location);
        next = root.findViewById(R.id.next);
    }

    public void setLocationPicked(boolean locationPicked) {
        next.setEnabled(locationPicked);
    }

    public void setLocation(String location) {
        this.location.setText(location);
    }
}
