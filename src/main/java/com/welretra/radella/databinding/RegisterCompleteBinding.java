package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import com.welretra.radella.R;
import com.welretra.radella.utils.binding.BindingListener;

/** Binding of layout/activity_register_complete.xml (written by hand: the views and variables its screen uses). */
public class RegisterCompleteBinding extends ViewDataBinding {
    private BindingListener username;
    private BindingListener password;

    public RegisterCompleteBinding(View root) {
        super(root);
    }

    public void setUsername(BindingListener username) {
        this.username = username;
    }

    public BindingListener getUsername() {
        return username;
    }

    public void setPassword(BindingListener password) {
        this.password = password;
    }

    public BindingListener getPassword() {
        return password;
    }

    public static RegisterCompleteBinding bind(View root) {
        return new RegisterCompleteBinding(root);
    }
}
