/*
 * Exposes the background image view and content layout of the background-editing screen and stores
 * a background URL. setBgUrl puts nothing into bgView; loading the image is left to the caller,
 * which can read the URL back with getBgUrl.
 */
package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import com.welretra.radella.R;

/** Binding of layout/activity_modify_user_bg.xml (written by hand: the views and variables its screen uses). */
public class ModifyUserBgBinding extends ViewDataBinding {
    public final ImageView bgView;
    public final View contentLayout;
    private String bgUrl;

    public ModifyUserBgBinding(View root) {
        super(root);
        bgView = root.findViewById(R.id.bg_view);
        contentLayout = root.findViewById(R.id.content_layout);
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public static ModifyUserBgBinding bind(View root) {
        return new ModifyUserBgBinding(root);
    }
}
