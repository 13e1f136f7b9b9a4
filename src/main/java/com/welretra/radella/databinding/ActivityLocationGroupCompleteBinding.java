/*
 * Holds the name and synopsis fields of the location-group completion screen for the screen to
 * read. Two setters cover the rest: one enables the complete button, the other shows an avatar
 * loaded from a file path.
 */
package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welretra.radella.R;

/** Binding of layout activity_location_group_complete (written by hand: the members CreateLocationGroupCompleteActivity uses). */
public class ActivityLocationGroupCompleteBinding extends ViewDataBinding {

    public final EditText etName;
    public final EditText etSynopsis;
    private final ImageView avatar;
    private final View complete;

    public ActivityLocationGroupCompleteBinding(View root) {
        super(root);
        etName = root.findViewById(R.id.et_name);
        etSynopsis = root.findViewById(R.id.et_synopsis);
        avatar = root.findViewById(R.id.avatar);
        complete = root.findViewById(R.id.complete);
    }

    public void setCompleteEnabled(boolean completeEnabled) {
        complete.setEnabled(completeEnabled);
    }

    public void setAvatarPath(String avatarPath) {
        // The file is decoded on the calling thread; a null path or a file that cannot be decoded
        // both leave the avatar empty, since decodeFile returns null then.
        avatar.setImageBitmap(avatarPath == null ? null : BitmapFactory.decodeFile(avatarPath));
    }
}
