/*
 * Fills one hot-history row with the user's name and the reason text from a post activity, and
 * exposes the avatar view for the caller to load.
 */
package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.HotListBean;

/** Binding of layout item_hot_history (written by hand: the members HotListActivity uses). */
public class HotItemBinding extends ViewDataBinding {

    public final View avatar;
    private final TextView name;
    private final TextView reason;

    public HotItemBinding(View root) {
        super(root);
        avatar = root.findViewById(R.id.avatar);
        name = root.findViewById(R.id.name);
        reason = root.findViewById(R.id.reason);
    }

    public void setPostActivity(HotListBean.PostActivity postActivity) {
        // postActivity must not be null; a missing identity clears the name instead of throwing.
        name.setText(postActivity.getIdentity() == null ? null : postActivity.getIdentity().getUsername());
        reason.setText(postActivity.getReason());
    }
}
