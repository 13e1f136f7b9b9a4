package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import com.welretra.radella.R;

/** Binding of layout/activity_register_egypt.xml (written by hand: the views and variables its screen uses). */
public class RegisterEgyptBinding extends ViewDataBinding {

    public RegisterEgyptBinding(View root) {
        super(root);
    }

    public static RegisterEgyptBinding bind(View root) {
        return new RegisterEgyptBinding(root);
    }
}
