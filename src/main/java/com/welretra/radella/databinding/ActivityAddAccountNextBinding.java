/*
 * Holds the color grid of the add-account screen and an isPrivate flag that only this object
 * stores. Setting the flag changes no view, so the screen must read it back with getIsPrivate; it
 * starts false.
 */
package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.GridView;
import com.welretra.radella.R;

/** Binding of layout/activity_add_account_next.xml (written by hand: the views and variables its screen uses). */
public class ActivityAddAccountNextBinding extends ViewDataBinding {
    public final GridView colorGrid;
    private boolean isPrivate;

    public ActivityAddAccountNextBinding(View root) {
        super(root);
        // Looked up once here; if the layout has no view with this id, colorGrid stays null for
        // the life of the binding.
        colorGrid = root.findViewById(R.id.color_grid);
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public boolean getIsPrivate() {
        return isPrivate;
    }

    public static ActivityAddAccountNextBinding bind(View root) {
        return new ActivityAddAccountNextBinding(root);
    }
}
