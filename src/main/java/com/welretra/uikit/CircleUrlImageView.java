/*
 * ImageView that loads images the same way as its parent but shows them clipped to a circle with
 * an optional stroke border. Each onDraw first lets the parent draw into an off-screen bitmap,
 * then fills a circle on the real canvas with a BitmapShader over that bitmap, then strokes the
 * border. The bitmap, its canvas, shader and paint form one cache that is reused across draws,
 * grown when the view outgrows it, and released when it gets more than three times wider than the
 * view or the drawing cache is destroyed.
 */
package com.welretra.uikit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * 可显示圆形Image的ImageView。
 */
@SuppressWarnings("unused")
public class CircleUrlImageView extends UrlImageView {
    private Paint borderPaint = null;
    private int borderColor = 0x33ffffff;
    /**
     * Stroke width in pixels; setBorder ignores values of zero or less and keeps this one.
     */
    private float borderWidth = 2;

    /**
     * 绘制边框
     */
    private boolean borderEnabled = true;

    private int viewWidth = 0;
    private int viewHeight = 0;

    private int cacheWidth = 0;
    private int cacheHeight = 0;

    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    private BitmapShader shader;
    private Paint shaderPaint;

    public CircleUrlImageView(Context context) {
        super(context);
    }

    public CircleUrlImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleUrlImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Allocates 10 extra pixels the first time or when the cache is already as wide as the view;
     * otherwise it grows by the smaller view side. A view of 100x80 first gets 110x90; if it then
     * becomes 150x80 the old 110 width is kept after release, so the new cache is 150+80 by 80+80,
     * 230x160.
     */
    private void expandCacheSize() {
        int expand;
        if (cacheWidth <= 0 || cacheWidth >= viewWidth) {
            expand = 10;
        } else {
            expand = Math.min(viewWidth, viewHeight);
        }

        cacheWidth = viewWidth + expand;
        cacheHeight = viewHeight + expand;

    }

    /**
     * 创建缓存空间
     * 复用缓冲空间，避免不必要的创建与释放。
     */
    private void ensureCache() {
        // A cache too small for the view, or one whose bitmap was recycled, is dropped so a new
        // one is built below.
        if (cacheBitmap != null
                && (cacheWidth < viewWidth
                || cacheHeight < viewHeight
                || cacheBitmap.isRecycled())) {

            releaseCache();

        }

        if (cacheBitmap == null) {

            expandCacheSize();
            cacheBitmap = Bitmap.createBitmap(cacheWidth, cacheHeight, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
            shader = new BitmapShader(cacheBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shaderPaint.setShader(shader);
        }

        // The reused bitmap is cleared to transparent so the previous frame does not show through.
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    private Paint getBorderPaint() {
        if (borderPaint == null) {
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setStyle(Paint.Style.STROKE);
        }
        return borderPaint;
    }

    /**
     * 设置边框样式
     *
     * @param borderColor 边框颜色
     * @param borderWidth 边框宽度
     */
    public void setBorder(int borderColor, float borderWidth) {
        this.borderColor = borderColor;
        // Updates the paint in place if it exists; otherwise getBorderPaint builds it later from
        // these values.
        this.borderWidth = borderWidth > 0 ? borderWidth : this.borderWidth;
        if (borderPaint != null) {
            borderPaint.setStrokeWidth(this.borderWidth);
            borderPaint.setColor(this.borderColor);
        }
    }

    @Override
    public void destroyDrawingCache() {
        releaseCache();
        super.destroyDrawingCache();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();

        ensureCache();
        // The parent draws into the cache canvas, not the screen, so its pixels become the shader
        // source for the circle.
        super.onDraw(cacheCanvas);

        Rect clip = canvas.getClipBounds();
        if (clip != null) {
            float xs = (float) clip.width() / viewWidth;
            float ys = (float) clip.height() / viewHeight;
            Bitmap bitmap = scaleBitmap(cacheBitmap, xs, ys);
            cacheCanvas.drawBitmap(
                    bitmap,
                    new Rect(0, 0, clip.width(), clip.height()),
                    clip, shaderPaint);

            // The scaled copy is only needed for this one draw, so it is recycled at once.
            bitmap.recycle();

        } else {
            clip = new Rect(0, 0, viewWidth, viewHeight);
        }
        float cx, cy;
        cx = clip.centerX();
        cy = clip.centerY();

        // The radius leaves room for the stroke, which is centered on the path: width 100 and
        // border 2 give radius 49, so the outer stroke edge lands at 50, the clip edge.
        canvas.drawCircle(cx, cy, (clip.width() - borderWidth) / 2, shaderPaint);

        if (borderEnabled) {
            canvas.drawCircle(cx, cy, (clip.width() - borderWidth) / 2, getBorderPaint());
        }

        // A cache more than three times the view width is freed and rebuilt at a smaller size on
        // the next draw.
        if (cacheWidth > viewWidth + viewWidth + viewWidth) {
            releaseCache();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The ImageView default FIT_CENTER is swapped for CENTER_CROP so the image fills the
        // square behind the circle; any other scale type set in XML is kept.
        if (getScaleType() == ScaleType.FIT_CENTER) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    public void setEnableBorder(boolean enableBorder) {
        if (borderEnabled != enableBorder) {
            borderEnabled = enableBorder;
            invalidate();
        }
        if (!enableBorder) {
            // Disabling drops the paint; re-enabling rebuilds it from the stored color and width.
            borderPaint = null;
        }
    }

    private void releaseCache() {
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
        shader = null;
        cacheCanvas = null;
        shaderPaint = null;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float xScale, float yScale) {
        int origWidth = bitmap.getWidth();
        int origHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(xScale, yScale);
        return Bitmap.createBitmap(bitmap, 0, 0, origWidth, origHeight, matrix, true);
    }
}
