/*
 * A painting interface that draws into a canvas of a given size, with a nested implementation that
 * fills the area with a colour and centres an image from an ImageTarget on top. The image is
 * shrunk to fit while keeping its aspect ratio, but it is never enlarged.
 */
package com.welretra.uikit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * 画布绘画
 */
public interface CanvasDrawer {
    /**
     * 绘制渲染。
     */
    void draw(Canvas canvas, int width, int height);

    /**
     * 绘画区域背景
     */
    class ColorFitDrawer implements CanvasDrawer {
        /**
         * 背景颜色
         */
        public int backgroundColor = 0xffe1e1e1;
        /**
         * 绘制内容
         */
        public ImageTarget target = null;

        @Override
        public void draw(Canvas canvas, int width, int height) {
            canvas.drawColor(backgroundColor);
            Drawable resource = target != null ? target.getDrawable() : null;
            if (resource != null && width > 0 && height > 0) {
                int drawWidth = resource.getIntrinsicWidth();
                int drawHeight = resource.getIntrinsicHeight();
                // Example: a 100 x 50 area and a 200 x 200 image give scale min(0.5, 0.25) = 0.25,
                // so a 50 x 50 image at left 25, top 0. A 20 x 20 image skips this branch and is
                // drawn at its own size at 40, 15.
                if (width < drawWidth || height < drawHeight) {
                    // 宽度不够 按比例缩放等比例绘制
                    float scaleRatio = Math.min((float) width / (float) drawWidth,
                            (float) height / (float) drawHeight);
                    drawWidth = Math.round(scaleRatio * (float) drawWidth);
                    drawHeight = Math.round(scaleRatio * (float) drawHeight);
                }
                // 在画布中间对应绘制
                int left = (width - drawWidth) / 2;
                int top = (height - drawHeight) / 2;
                resource.setBounds(left, top, left + drawWidth, top + drawHeight);
                resource.draw(canvas);
            }
        }

        public ColorFitDrawer withResource(Context context, int resId) {
            // Without a context the existing target is kept, which may be null, and then only the
            // background colour is painted.
            if (context != null) {
                target = new ImageTarget.ResourceTarget(context, resId);
            }
            return this;
        }

    }


}
