package com.welretra.radella.utils.image;

/**
 * A drawable that is told when an image view starts or stops showing it (RecyclingImageView), so
 * that it can keep or give up what it holds for display.
 */
public interface DisplayAwareDrawable {
    void setDisplayed(boolean isDisplayed);
}
