package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.EditText;
import com.welretra.radella.R;
import com.welretra.radella.utils.binding.BindingListener;

/** Binding of layout/activity_new_password.xml (written by hand: the views and variables its screen uses). */
public class ActivityNewPasswordBinding extends ViewDataBinding {
    public final EditText etPassword;
    private BindingListener listener;

    public ActivityNewPasswordBinding(View root) {
        super(root);
        etPassword = root.findViewById(R.id.et_password);
    }

    /** The password field's text goes to the listener as it is typed (two-way binding). */
    public void setListener(BindingListener listener) {
        this.listener = listener;
        etPassword.addTextChangedListener(listener);
    }

    public BindingListener getListener() {
        return listener;
    }

    public static ActivityNewPasswordBinding bind(View root) {
        return new ActivityNewPasswordBinding(root);
    }
}
