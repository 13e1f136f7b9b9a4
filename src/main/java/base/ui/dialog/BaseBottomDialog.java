/*
 * Frames a DialogFragment as a bottom sheet: onCreate drops the title bar, onCreateView inflates
 * the subclass's layout, onViewCreated forwards the view to the subclass's one-argument hook, and
 * onStart places and sizes the dialog window.
 */
package base.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog that rises from the bottom of the screen, as wide as the screen: the subclass gives its
 * layout and height and binds the inflated view in onViewCreated(View).
 */
public abstract class BaseBottomDialog extends DialogFragment {

    public abstract int getLayoutResId();

    public abstract int getDialogHeight();

    public abstract void onViewCreated(View view);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot false the container only lends its layout params; the fragment adds
        // the view itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is shown as a plain fragment rather than as a
        // dialog, so the window steps are skipped then.
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            // A transparent window background lets only the layout's own background show, without
            // the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // Full screen width and the subclass's height, in pixels or a LayoutParams constant,
            // kept at the bottom edge by the gravity set above.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getDialogHeight());
        }
    }
}
