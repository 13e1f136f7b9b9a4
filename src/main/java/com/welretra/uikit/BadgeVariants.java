/*
 * Two BadgeRenderer variants that only override the protected hooks: one never draws the live
 * part, the other treats every nonzero state as live and draws state 1 in gray with a white label.
 */
package com.welretra.uikit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

interface BadgeVariants {
    class DisabledBadgeRenderer extends BadgeRenderer {
        /**
         * With no live state, draw renders only the VIP box and returns early when markColor is
         * zero or less.
         */
        @Override
        protected boolean isLiveState(int state) {
            return false;
        }
    }

    class HighlightedBadgeRenderer extends BadgeRenderer {
        private static final int GRAY = Color.LTGRAY;

        @Override
        protected void drawRing(Canvas canvas, int color, int state) {
            super.drawRing(canvas, 1 == state ? GRAY : color, state);
        }

        @Override
        protected void drawFrame(RectF badgeRect, float corner, Canvas canvas, int strokeColor, int fillColor, int state) {
            super.drawFrame(badgeRect, corner, canvas, strokeColor, 1 == state ? GRAY : fillColor, state);
        }

        @Override
        protected void drawText(String text, Canvas canvas, RectF badgeRect, int strokeColor, int state) {
            super.drawText(text, canvas, badgeRect, 1 == state ? Color.WHITE : strokeColor, state);
        }

        /**
         * States 1, 2 and any other nonzero value are live, so state 1 reaches the gray overrides
         * above.
         */
        @Override
        protected boolean isLiveState(int state) {
            return state != 0;
        }
    }
}
