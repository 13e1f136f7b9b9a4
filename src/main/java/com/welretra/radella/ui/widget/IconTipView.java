/*
 * A ConstraintLayout that expects children with the ids button, icon_view and tip_view and sets
 * them up from resource ids. Each setter looks its child up again by id on every call.
 */
package com.welretra.radella.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welretra.radella.R;

public class IconTipView extends ConstraintLayout {

    public IconTipView(Context context) {
        super(context);
    }

    public IconTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Static, so the button's id is available without an instance.
     */
    public static int getButtonId() {
        return R.id.button;
    }

    Button getButton() {
        return findViewById(getButtonId());
    }

    ImageView getIconView() {
        return findViewById(R.id.icon_view);
    }

    TextView getTipView() {
        return findViewById(R.id.tip_view);
    }

    /**
     * A resource id of 0 hides the button; any other id shows it with that text.
     */
    public void setButtonText(int resid) {
        Button b = getButton();
        b.setVisibility(resid == 0 ? GONE : VISIBLE);
        if (resid != 0) {
            b.setText(resid);
        }
    }

    public void setButtonVisibility(int visibility) {
        Button b = getButton();
        b.setVisibility(visibility);
    }

    public void setIcon(int drawable) {
        ImageView v = getIconView();
        v.setImageResource(drawable);
    }

    public void setOnButtonClick(View.OnClickListener listener) {
        Button b = getButton();
        b.setOnClickListener(listener);
    }

    /**
     * An id of 0 hides the tip but leaves its previous text in place; any other id sets the text
     * and shows it.
     */
    public void setText(int resid) {
        TextView b = getTipView();
        if (resid != 0) {
            b.setText(resid);
        }
        b.setVisibility(resid == 0 ? GONE : VISIBLE);
    }
}
