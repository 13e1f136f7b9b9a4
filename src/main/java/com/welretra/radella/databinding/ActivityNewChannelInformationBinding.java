/*
 * Exposes the name, synopsis and label spinner of the new-channel form, and stores the picked
 * avatar and background image paths. The paths are only stored and no view shows them, so whatever
 * needs them must read them back through the getters. Both are null until set.
 */
package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.welretra.radella.R;

/** Binding of layout activity_new_channel_information (written by hand: the members its screens use). */
public class ActivityNewChannelInformationBinding extends ViewDataBinding {

    public final EditText etName;
    public final EditText etSynopsis;
    public final Spinner spinnerLabel;
    private String avatarPath;
    private String backgroundPath;

    public ActivityNewChannelInformationBinding(View root) {
        super(root);
        etName = root.findViewById(R.id.et_name);
        etSynopsis = root.findViewById(R.id.et_synopsis);
        spinnerLabel = root.findViewById(R.id.spinner_label);
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }
}
