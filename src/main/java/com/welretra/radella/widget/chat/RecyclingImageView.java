package com.welretra.radella.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welretra.radella.utils.image.DisplayAwareDrawable;

public class RecyclingImageView extends ImageView {


    public RecyclingImageView(final Context context) {
        super(context);
    }

    public RecyclingImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Notifies the drawable that its displayed state has changed.
     */
    private static void setDrawableDisplayed(final Drawable drawable, final boolean isDisplayed) {
        // Only a DisplayAwareDrawable is notified; layers of a LayerDrawable are walked
        // recursively, so nested layers are reached too. Any other drawable, including null, is
        // ignored.
        if (drawable instanceof DisplayAwareDrawable) {
            ((DisplayAwareDrawable) drawable).setDisplayed(isDisplayed);
        } else if (drawable instanceof LayerDrawable) {
            // Notify layer drawable
            final LayerDrawable layerDrawable = (LayerDrawable) drawable;
            final int layersCount = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < layersCount; i++) {
                setDrawableDisplayed(layerDrawable.getDrawable(i), isDisplayed);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // This has been detached from Window, so clear the drawable
        setImageDrawable(null);

        // Clearing first makes the current drawable receive setDisplayed(false) before the view
        // leaves the window.
        super.onDetachedFromWindow();
    }

    /**
     * The new drawable is marked displayed before the previous one is marked not displayed; a null
     * on either side is skipped.
     */
    @Override
    public void setImageDrawable(final Drawable newDrawable) {
        // Keep hold of previous Drawable
        final Drawable previousDrawable = getDrawable();

        // Call super to set new Drawable
        super.setImageDrawable(newDrawable);

        // Notify new Drawable that it is being displayed
        setDrawableDisplayed(newDrawable, true);

        // Notify old Drawable so it is no longer being displayed
        setDrawableDisplayed(previousDrawable, false);
    }
}
