/*
 * Builds solid-colour drawables in code: plain rectangles, rounded rectangles, and rectangles with
 * a border. Every ShapeDrawable goes through createShapeDrawable, which sets the fill colour on
 * the drawable's paint. The dp overloads convert with DensityUtils.dpToPx and pass pixel values to
 * the px overloads, so callers with a Context can work in dp and others can pass pixels directly.
 */
package com.welretra.radella.drawable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import com.welretra.radella.util.DensityUtils;

public class DrawableFactory {

    public static ShapeDrawable createRectDrawable(int color) {
        ShapeDrawable shapeDrawable = createShapeDrawable(new RectShape(), color);
        // Gives the rectangle a 1x1 pixel intrinsic size, so it has a non-zero size when it is
        // measured by its intrinsic dimensions.
        shapeDrawable.setIntrinsicHeight(1);
        shapeDrawable.setIntrinsicWidth(1);
        return shapeDrawable;
    }

    /**
     * dp is converted to pixels before the radius is applied.
     */
    public static ShapeDrawable createRoundRectDrawable(Context context, int dp, int bgColor) {
        return createRoundRectDrawable(DensityUtils.dpToPx(context, (float) dp), bgColor);
    }

    public static ShapeDrawable createRoundRectDrawable(float px, int bgColor) {
        // RoundRectShape takes eight values, an x and a y radius for each of the four corners, so
        // repeating px gives every corner the same circular radius; for example, px = 12 yields
        // 12px corners all round.
        float[] outerR = new float[]{px, px, px, px, px, px, px, px};
        // Null inset and inner radii make a filled shape with no hole.
        RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
        return DrawableFactory.createShapeDrawable(roundRectShape, bgColor);
    }

    public static GradientDrawable createGradientDrawable(float radius, int bgColor, int borderColor, float borderWidth) {
        // The gradient colours are null and setColor below sets a solid fill, so the orientation
        // has no visible effect.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, null);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(bgColor);
        // setStroke takes an int width, so the pixel width is truncated: 1.5px becomes 1, and
        // anything under 1px becomes 0.
        drawable.setStroke((int) borderWidth, borderColor);
        return drawable;
    }

    public static GradientDrawable createGradientDrawable(Context context, float radiusDp, int bgColor, int borderColor, float borderWidthDp) {
        // Both the radius and the border width are converted from dp; the colours pass through
        // unchanged.
        return createGradientDrawable(DensityUtils.dpToPx(context, radiusDp), bgColor,
                borderColor, DensityUtils.dpToPx(context, borderWidthDp));
    }

    public static ShapeDrawable createShapeDrawable(Shape shape, int color) {
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }
}
