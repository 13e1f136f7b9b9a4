/*
 * Two ways to describe an image that a view can either show or paint: a wrapper around a ready
 * Drawable, and a resource id resolved through a Context. applyTo hands the image to an
 * AppCompatImageView, while getDrawable returns a Drawable for code that paints it directly, such
 * as CanvasDrawer.ColorFitDrawer.
 */
package com.welretra.uikit;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

/**
 * 图片目标
 */
public interface ImageTarget {
    void applyTo(AppCompatImageView target);
    Drawable getDrawable();

    /**
     * 已知目标是绘制图案
     * @see AppCompatImageView
     */
    class DrawableTarget implements ImageTarget {
        Drawable drawable;
        public DrawableTarget(Drawable d) {
            drawable = d;
        }

        @Override
        public void applyTo(AppCompatImageView target) {
            // 设置图片
            target.setImageDrawable(drawable);
        }

        @Override
        public Drawable getDrawable() {
            return drawable;
        }
    }

    /**
     * 拥有资源管理存储的内容
     */
    class ResourceTarget implements ImageTarget {
        private Context context;
        private int resId;
        /**
         * Held weakly so the drawable can be collected; getDrawable then loads it again from the
         * resource on its next call.
         */
        private WeakReference<Drawable> cachedDrawable;

        public ResourceTarget(Context context, int resId) {
            this.context = context;
            this.resId = resId;
        }

        @Override
        public void applyTo(AppCompatImageView target) {
            if (target != null) {
                // Ids of 0 or below count as no image and clear the view.
                if (resId > 0) {
                    target.setImageResource(resId);
                } else {
                    target.setImageDrawable(null);
                }
            }
        }

        @Override
        public Drawable getDrawable() {
            Drawable resolved = null;
            // 弱引用存取
            resolved = cachedDrawable != null ? cachedDrawable.get() : null;
            // Loads again when nothing is cached or the cached drawable was collected. With a null
            // context nothing can be loaded and null is returned, though applyTo still works from
            // the id.
            if (resolved == null && context != null) {
                // 通过上下文管理
                resolved = resId > 0 ? ContextCompat.getDrawable(context, resId) : null;
                cachedDrawable = resolved != null ? new WeakReference<>(resolved) : null;
            }
            return resolved;
        }
    }
}
