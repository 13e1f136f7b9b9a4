package com.welretra.radella.utils.binding;

import android.databinding.BaseObservable;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * The text of an edit field as a binding value: the field's watcher keeps it, and set() hands a new
 * text to the views bound to it.
 */
public class BindingListener extends BaseObservable implements TextWatcher {
    private String value;

    public String get() {
        return value;
    }

    public void set(String value) {
        this.value = value;
        notifyChange();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        value = s.toString();
    }
}
