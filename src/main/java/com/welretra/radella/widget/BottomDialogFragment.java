/*
 * Base class for dialogs shown as a full-width panel pinned to the bottom of the screen. A
 * subclass builds the content view, which becomes the fragment's view. Once that view exists,
 * initViews runs before setupContent. onStart then reshapes the dialog window, and showOnce shows
 * the dialog through the activity's support fragment manager at most once per instance.
 */
package com.welretra.radella.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BottomDialogFragment extends DialogFragment {
    /**
     * Set by showOnce and not cleared anywhere here, so later showOnce calls on the same instance
     * do nothing.
     */
    protected boolean shown = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createContentView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // createContentView has already run in onCreateView, so initViews can look up views inside
        // the returned content before setupContent fills them.
        initViews();
        setupContent();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        // The transparent background and the zero dimAmount below leave only the content view
        // visible, with no darkened scrim behind it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = window.getAttributes();
        p.gravity = Gravity.BOTTOM;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Subclasses that override isFullHeight get a panel covering the whole height; otherwise
        // the panel is only as tall as its content.
        p.height = isFullHeight() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        p.dimAmount = 0.0f;
        window.setAttributes(p);
    }

    public boolean isCancelableDialog() { return isCancelable(); }

    public void showOnce(FragmentActivity activity) {
        if (shown) return;
        shown = true;
        // Every subclass is shown under this same tag.
        show(activity.getSupportFragmentManager(), BottomDialogFragment.class.getName());
    }

    protected abstract void initViews();

    protected abstract View createContentView();

    protected abstract void setupContent();

    protected boolean isFullHeight() { return false; }
}
