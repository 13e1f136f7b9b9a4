package com.welretra.radella.ui.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Gaps of a post cell, from the screen's density: between images (imageSpaceX, imageSpaceY) and
 * around the text (textSpaceX, textSpaceY). One instance serves every cell.
 */
class SpacingCalculator {
    final int imageSpaceX;
    final int imageSpaceY;
    final int textSpaceX;
    final int textSpaceY;
    private final int screenWidth;

    SpacingCalculator(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        imageSpaceX = Math.round(4 * metrics.density);
        imageSpaceY = Math.round(4 * metrics.density);
        textSpaceX = Math.round(12 * metrics.density);
        textSpaceY = Math.round(8 * metrics.density);
        screenWidth = metrics.widthPixels;
    }

    /**
     * One cell's sizes, from its width (the screen's until the cell is measured).
     */
    static class PrivateSpacing {
        private final SpacingCalculator spacing;
        private int width;

        PrivateSpacing(SpacingCalculator spacing) {
            this.spacing = spacing;
            this.width = spacing.screenWidth;
        }

        /** Takes the cell's new width; true when it changed. */
        boolean update(int width, SpacingCalculator spacing) {
            if (width <= 0 || width == this.width) {
                return false;
            }
            this.width = width;
            return true;
        }

        /**
         * Width or height of each image in a row of count images: the row's width less the gaps,
         * shared equally. Row images are square; a single image is 4:3.
         */
        int sizeFor(int count, boolean forWidth) {
            int w = (width - (count - 1) * spacing.imageSpaceX) / count;
            return forWidth || count > 1 ? w : w * 3 / 4;
        }

        /** A w x h picture scaled to the cell's width (16:9 when its size is unknown). */
        Point pointFor(int w, int h) {
            int y = w > 0 && h > 0 ? (int) ((long) width * h / w) : width * 9 / 16;
            return new Point(width, y);
        }
    }
}
