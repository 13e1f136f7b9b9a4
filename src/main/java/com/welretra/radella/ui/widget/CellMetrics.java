/*
 * Reads spacing dimensions and the screen size once from resources and derives pixel sizes for
 * media cells laid out one, two or three per row. CellMetrics holds these fixed inputs. CellSizes
 * turns a screen width into a width and height for each layout and caches them until the width
 * changes. sizeFor and pointFor only read those cached values.
 */
package com.welretra.radella.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.welretra.radella.R;

class CellMetrics {

    public final int defaultOffset = 0;
    /**
     * These are height-to-width ratios: the full-width cell uses the small ratio, the half-width
     * cell the medium one and the third-width cell the large one.
     */
    public final float ratioSmall = 0.63f;
    public final float ratioMedium = 1.27f;
    public final float ratioLarge = 1.4f;

    public final int imageSpaceX;
    public final int imageSpaceY;
    public final int textSpaceX;
    public final int textSpaceY;

    public final int screenWidth;
    public final int screenHeight;

    CellMetrics(Context ctx) {
        Resources resources = ctx.getResources();
        imageSpaceX = resources.getDimensionPixelOffset(R.dimen.post_cell_img_space_x);
        imageSpaceY = resources.getDimensionPixelOffset(R.dimen.post_cell_img_space_y);
        textSpaceX = resources.getDimensionPixelOffset(R.dimen.post_cell_text_space_x);
        textSpaceY = resources.getDimensionPixelOffset(R.dimen.post_cell_text_space_y);
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // These are the display's pixel size at construction time; the fields are final, so they
        // do not follow later rotation unless a new instance is built.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public float scaleLarge(float size) {
        return size * ratioLarge;
    }

    public float scaleMedium(float size) {
        return size * ratioMedium;
    }

    public float scaleSmall(float size) {
        return size * ratioSmall;
    }

    static class CellSizes {
        int fullWidth, fullHeight;
        int halfWidth, halfHeight;
        int thirdWidth, thirdHeight;

        /**
         * Starts at 0, so a first update with width 0 returns false and leaves every size at 0.
         */
        private int cachedWidth;

        CellSizes(CellMetrics metrics) {
            update(metrics.screenWidth, metrics);
        }

        private int roundPx(float px) {
            return Math.round(px);
        }

        /**
         * Returns false and does no work when the width equals the cached one. Example with a 1080
         * px width and 10 px image spacing: full is 1080 x round(680.4) = 680, half is (1080 - 10)
         * / 2 = 535 x round(679.45) = 679, and third is (1080 - 20) / 3 = 353 x round(494.2) =
         * 494.
         */
        boolean update(int screenWidth, CellMetrics metrics) {
            if (cachedWidth == screenWidth) {
                return false;
            }

            cachedWidth = screenWidth;

            fullWidth = cachedWidth;
            fullHeight = roundPx(metrics.scaleSmall(fullWidth));

            halfWidth = (cachedWidth - metrics.imageSpaceX) / 2;
            halfHeight = roundPx(metrics.scaleMedium(halfWidth));

            thirdWidth = (cachedWidth - 2 * metrics.imageSpaceX) / 3;
            thirdHeight = roundPx(metrics.scaleLarge(thirdWidth));

            return true;
        }

        /**
         * Counts of 3 or more, and also zero or negative counts, fall into the default branch and
         * get third-size cells.
         */
        int sizeFor(int count, boolean width) {
            switch (count) {
                case 1:
                    return width ? fullWidth : fullHeight;

                case 2:
                    return width ? halfWidth : halfHeight;

                default:
                case 3:
                    return width ? thirdWidth : thirdHeight;
            }
        }

        /**
         * The returned width is always the full cell width. Example with fullWidth 1080: a 1920 x
         * 1080 source gets 1080 * 1080 / 1920 = 607 by integer division, while a portrait, square
         * or zero-height source gets 1080. The division only runs when width exceeds a positive
         * height, so width is never zero there.
         */
        Point pointFor(int width, int height) {
            // landscape media keeps its aspect ratio at full width, anything else is square
            if (height > 0 && height < width) {
                height = (height * fullWidth) / width;
            } else {
                height = fullWidth;
            }

            return new Point(fullWidth, height);
        }
    }

}
