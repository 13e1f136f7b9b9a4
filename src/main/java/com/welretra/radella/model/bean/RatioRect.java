package com.welretra.radella.model.bean;

/**
 * A crop box as shares of the image: its edges as fractions of the image's width and height
 * (left and top may be negative when the image is moved past the box).
 */
public class RatioRect {
    private final float left;
    private final float top;
    private final float right;
    private final float bottom;

    public RatioRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    /** The box's share of the image's width. */
    public float getRatioWidth() {
        return right - left;
    }

    /** The box's share of the image's height. */
    public float getRatioHeight() {
        return bottom - top;
    }
}
