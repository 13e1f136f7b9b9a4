/*
 * Fills one nearby-people row with the user's name and keeps that user, so the caller can read
 * back which user the row shows.
 */
package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.NearbyUserBean;

/** Binding of layout item_people_nearby (written by hand: the members its screens use). */
public class PeopleNearbyItemBinding extends ViewDataBinding {

    public final TextView username;
    private NearbyUserBean user;

    public PeopleNearbyItemBinding(View root) {
        super(root);
        username = root.findViewById(R.id.username);
    }

    public void setUser(NearbyUserBean user) {
        this.user = user;
        // A null user is stored and clears the name rather than throwing.
        username.setText(user == null ? null : user.username);
    }

    public NearbyUserBean getUser() {
        return user;
    }
}
