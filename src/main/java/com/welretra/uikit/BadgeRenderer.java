/*
 * Draws a small status badge in the bottom part of a canvas's clip bounds. The live part is a ring
 * across the width, a rounded strip along the bottom and a label. The VIP part is a rounded box
 * with a tinted logo. draw reads the flags and lays out badgeRect, leftRect and textRect, then
 * calls the protected hooks drawRing, drawFrame and drawText, which subclasses override. One Paint
 * and the rects are instance fields reused on every call, including through the shared static
 * instance, so draws on one renderer interfere if run at the same time.
 */
package com.welretra.uikit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

@SuppressWarnings("WeakerAccess")
class BadgeRenderer {
    /**
     * Created eagerly; every caller of getInstance shares its Paint, rects and cached values.
     */
    private static BadgeRenderer instance = new BadgeRenderer();
    /**
     * Outline width of the ring drawn by drawRing; thickStroke below is the outline width of
     * rounded boxes.
     */
    public float thinStroke = 1.0f;
    public float thickStroke = 2.0f;

    /**
     * Indexed by the clamped markColor, so both arrays must keep the four entries that
     * clampIndex's 0 to 3 range expects.
     */
    private int fillColors[] = {-18688, -50669, -16729505, -14985822}; //#ffb700, #ff3a13, #00ba5f, #1b55a2
    private int strokeColors[] = {-1, -7107, -1, -1};  //白色, #ffe43d, 白色, 白色
    /**
     * One paint serves fills, strokes and text, so each step sets the color, style and width it
     * relies on rather than trusting earlier state.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF badgeRect = new RectF();
    private RectF leftRect = new RectF();
    private RectF textRect = new RectF();
    private RectF insetRect = new RectF();
    /**
     * Zero means not yet computed; it is filled from display density on first use.
     */
    private int cachedPadding = 0;
    /**
     * Loaded on the first VIP draw and kept for later draws.
     */
    private Drawable vipLogo = null;

    public BadgeRenderer() {
        // Centre alignment lets drawText pass the rect's centerX as the x coordinate.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public static BadgeRenderer getInstance() {
        return instance;
    }

    /**
     * Fills the rect, then strokes an outline inset by half the stroke width so the whole stroke
     * stays inside the rect, with the corner radius shrunk by the same amount to stay concentric;
     * thickStroke 2 gives inset 1, so a radius of 18 is outlined at 17.
     */
    private void drawRoundedBadge(RectF badgeRect, float radius, Canvas canvas, int strokeColor, int fillColor) {
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(badgeRect, radius, radius, paint);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickStroke);

        insetRect.set(badgeRect);

        float inset = paint.getStrokeWidth() / 2;
        insetRect.inset(inset, inset);

        canvas.drawRoundRect(insetRect, radius - inset, radius - inset, paint);
    }

    /**
     * markColor above zero asks for the VIP box and also picks the colors; isLiveState(state) asks
     * for the live part; with neither, nothing is drawn.
     */
    public void draw(Canvas canvas, int markColor, int state, Context context) {
        boolean live = isLiveState(state);
        boolean vip = markColor > 0;

        if (!vip && !live) {
            return;
        }
        markColor = clampIndex(markColor);

        Rect bounds = canvas.getClipBounds();

        // Here radius is a side length: the strip is radiusF tall and the VIP box radiusF wide.
        // Example: height 120 at density 2 gives min(40, 36) = 36, so a 36 px strip with corner
        // radius 18.
        int radius = computeRadius(bounds.height(), context);
        float inset = 0;
        float radiusF = radius - inset;
        float cornerRadius = radiusF / 2;

        int strokeColor = strokeColors[markColor];
        int fillColor = fillColors[markColor];

        // A live badge spans the full width at the bottom; a VIP-only badge is a square in the
        // bottom-right corner.
        float left = live ? bounds.left : bounds.right - radiusF;
        float top = bounds.bottom - radiusF;
        float right = bounds.right;
        float bottom = bounds.bottom;
        badgeRect.set(left, top, right, bottom);

        textRect.set(badgeRect);
        leftRect.set(badgeRect);
        // With both parts, the VIP square takes the left end and the label the rest, pulled in
        // from the right by radius/4 in integer division.
        if (vip && live) {
            leftRect.right = leftRect.left + radiusF;
            textRect.left = leftRect.right;
            textRect.right -= radius / 4;
        }

        // Live parts are drawn first so the VIP box covers the frame's left end.
        if (live) {
            drawRing(canvas, fillColor, state);
            drawFrame(badgeRect, cornerRadius, canvas, strokeColor, fillColor, state);
            drawText(context.getString(R.string.portrait_live), canvas, textRect, strokeColor, state);
        }
        if (vip) {
            drawRoundedBadge(leftRect, cornerRadius, canvas, strokeColor, fillColor);
            drawVipLogo(canvas, strokeColor, leftRect, context);
        }
    }

    private int getDefaultPadding(Context context) {
        if (cachedPadding == 0) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            cachedPadding = (int) (18.0f * displayMetrics.density);
        }
        return cachedPadding;
    }

    /**
     * A third of the height, capped at 18 dp in pixels.
     */
    private int computeRadius(int height, Context context) {
        int radius = Math.min(height / 3, getDefaultPadding(context));
        return radius;
    }

    private void drawVipLogo(Canvas canvas, int color, RectF frameRect, Context context) {
        // Reloads when nothing is loaded or its bitmap was recycled, since a recycled bitmap
        // cannot be drawn; with a null context nothing is drawn.
        if (vipLogo == null || vipLogo instanceof BitmapDrawable && ((BitmapDrawable) vipLogo).getBitmap().isRecycled()) {
            vipLogo = context == null ? null : ContextCompat.getDrawable(context, R.mipmap.vip_logo);
            if (vipLogo == null)
                return;
            vipLogo.setFilterBitmap(true);
        }
        if (vipLogo == null) {
            return;
        }

        // Example for a 36 px box: 36*0.24 truncates to 8 on each side, 36*0.35 to 12 from the
        // top, 36*0.20 to 7 from the bottom, so the logo sits slightly below centre.
        int horizontal = (int) (frameRect.width() * 0.24);
        int top = (int) (frameRect.height() * 0.35);
        int bottom = (int) (frameRect.height() * 0.20);
        vipLogo.setBounds((int) frameRect.left + horizontal, (int) frameRect.top + top, (int) frameRect.right - horizontal, (int) frameRect.bottom - bottom);
        // SRC_IN paints the logo's shape in the stroke color.
        vipLogo.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        vipLogo.draw(canvas);
    }

    protected void drawFrame(RectF badgeRect, float corner, Canvas canvas, int strokeColor, int fillColor, int state) {
        drawRoundedBadge(this.badgeRect, corner, canvas, strokeColor, fillColor);
    }

    /**
     * Text is 60% of the rect height; half the ascent-to-descent span minus descent moves the
     * baseline so glyphs centre on centerY. Example: ascent -10, descent 3 gives 3.5, plus 1 px,
     * so baseline at centerY + 4.5.
     */
    protected void drawText(String text, Canvas canvas, RectF badgeRect, int strokeColor, int state) {
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(badgeRect.height() * 0.6f);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textBaseline = (fm.descent - fm.ascent) / 2 - fm.descent;
        canvas.drawText(text, badgeRect.centerX(), badgeRect.centerY() + textBaseline + 1, paint);
    }

    /**
     * Circle centred in the clip bounds, its radius half the width less half the stroke so the
     * outline stays within that width.
     */
    protected void drawRing(Canvas canvas, int color, int state) {
        Rect bounds = canvas.getClipBounds();
        float radius = bounds.width() / 2f;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thinStroke);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius - thinStroke / 2f, paint);
    }

    private int clampIndex(int index) {
        //范围为0~3
        if (index < 0) {
            index = 0;
        } else if (index > 3) {
            index = 2;
        }
        return index;
    }

    /**
     * By default only state 2 counts as live.
     */
    protected boolean isLiveState(int state) {
        return 2 == state;
    }
}
