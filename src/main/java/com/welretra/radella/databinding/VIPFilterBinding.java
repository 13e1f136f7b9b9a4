/*
 * Holds the VIP filter screen's tab pager and its three filter selections: country, constellation
 * and hobby. The setters only store the bean and never touch a view, so the screen reads its
 * choices back through the getters.
 */
package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.VIPFilterBean;
import com.welretra.radella.widget.TabView;

/** Binding of layout activity_vip_filter (written by hand: the members VIPFilterActivity uses). */
public class VIPFilterBinding extends ViewDataBinding {

    /**
     * The only view this binding looks up, found once in the constructor.
     */
    public final TabView tabPager;
    private VIPFilterBean country;
    private VIPFilterBean constellation;
    private VIPFilterBean hobby;

    public VIPFilterBinding(View root) {
        super(root);
        tabPager = root.findViewById(R.id.tab_pager);
    }

    public VIPFilterBean getCountry() {
        return country;
    }

    public void setCountry(VIPFilterBean country) {
        this.country = country;
    }

    public VIPFilterBean getConstellation() {
        return constellation;
    }

    public void setConstellation(VIPFilterBean constellation) {
        this.constellation = constellation;
    }

    public VIPFilterBean getHobby() {
        return hobby;
    }

    public void setHobby(VIPFilterBean hobby) {
        this.hobby = hobby;
    }
}
