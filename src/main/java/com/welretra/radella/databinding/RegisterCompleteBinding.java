/*
 * Binds the username and password fields of the sign-up completion screen to two listener values
 * in both directions. Each setter stores its value and wires it to its field through bindText; the
 * getters return the same objects.
 */
package com.welretra.radella.databinding;

import android.databinding.BaseObservable;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.EditText;
import com.welretra.radella.R;
import com.welretra.radella.utils.binding.BindingListener;

/** Binding of layout/activity_register_complete.xml (written by hand: the views and variables its screen uses). */
public class RegisterCompleteBinding extends ViewDataBinding {
    public final EditText etUsername;
    public final EditText etPassword;
    private BindingListener username;
    private BindingListener password;

    public RegisterCompleteBinding(View root) {
        super(root);
        etUsername = root.findViewById(R.id.et_username);
        etPassword = root.findViewById(R.id.et_password);
    }

    /** Two-way: the field's edits go into the value, and a value set in code shows in the field. */
    private static void bindText(final EditText field, final BindingListener value) {
        field.addTextChangedListener(value);
        value.addOnPropertyChangedCallback(new BaseObservable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(BaseObservable sender, int propertyId) {
                // A null value shows as an empty field.
                String text = value.get() == null ? "" : value.get();
                // Skipping equal text breaks a loop: setText fires the text watcher, which updates
                // the value, which fires this callback again; with the check the second pass finds
                // the text equal and stops.
                if (!text.equals(field.getText().toString())) {
                    field.setText(text);
                }
            }
        });
    }

    public void setUsername(BindingListener username) {
        this.username = username;
        // Each call adds a watcher and a callback; those added for an earlier value stay attached,
        // so that value keeps following the field too.
        bindText(etUsername, username);
    }

    public BindingListener getUsername() {
        return username;
    }

    public void setPassword(BindingListener password) {
        this.password = password;
        bindText(etPassword, password);
    }

    public BindingListener getPassword() {
        return password;
    }

    public static RegisterCompleteBinding bind(View root) {
        return new RegisterCompleteBinding(root);
    }
}
