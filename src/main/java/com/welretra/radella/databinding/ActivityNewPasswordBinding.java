package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import com.welretra.radella.R;
import com.welretra.radella.utils.binding.BindingListener;

/** Binding of layout/activity_new_password.xml (written by hand: the views and variables its screen uses). */
public class ActivityNewPasswordBinding extends ViewDataBinding {
    private BindingListener listener;

    public ActivityNewPasswordBinding(View root) {
        super(root);
    }

    public void setListener(BindingListener listener) {
        this.listener = listener;
    }

    public BindingListener getListener() {
        return listener;
    }

    public static ActivityNewPasswordBinding bind(View root) {
        return new ActivityNewPasswordBinding(root);
    }
}
