/*
 * Stores two layout-direction flags for the country dialog, leftToRight and rtl. They are separate
 * fields, set independently and changing no view, so the caller keeps them from disagreeing; both
 * start false.
 */
package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import com.welretra.radella.R;

/** Binding of layout/dialog_register_choose_country.xml (written by hand: the views and variables its screen uses). */
public class ChooseCountryBinding extends ViewDataBinding {
    private boolean leftToRight;
    private boolean rtl;

    public ChooseCountryBinding(View root) {
        super(root);
    }

    public void setLeftToRight(boolean leftToRight) {
        this.leftToRight = leftToRight;
    }

    public boolean getLeftToRight() {
        return leftToRight;
    }

    public void setRtl(boolean rtl) {
        this.rtl = rtl;
    }

    public boolean getRtl() {
        return rtl;
    }

    public static ChooseCountryBinding bind(View root) {
        return new ChooseCountryBinding(root);
    }
}
