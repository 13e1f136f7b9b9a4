/*
 * Draws the resource drawable of an ImageSpan vertically centred on the text line while reporting
 * the paint's own font metrics, so the image leaves line height unchanged. draw and getSize share
 * one drawable through a weakly held cache.
 */
package com.welretra.radella.ui.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import java.lang.ref.WeakReference

class DrawableImageSpan(context: Context, resourceId: Int)
    : ImageSpan(context, resourceId) {
    private var drawableRef: WeakReference<Drawable>? = null
    /**
     * Reuses the cached drawable until it is collected, then fetches it again from ImageSpan and
     * caches it anew.
     */
    private fun loadDrawable(): Drawable {
        var drawable: Drawable? = drawableRef?.get()
        if (drawable == null) {
            drawable = this.drawable
            drawableRef = WeakReference(drawable)
        }
        return drawable!!
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int,
                      end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val drawable = loadDrawable()
        canvas.save()
        // Vertically center the drawable against the font metrics
        val transY = (bottom - drawable.bounds.bottom
                + (drawable.intrinsicHeight - paint.fontMetricsInt.descent
                + paint.fontMetricsInt.ascent) / 2f)
        // Example: bottom 100, bounds bottom 30, intrinsic height 30, ascent -40 and descent 10
        // give 70 + (30 - 50) / 2 = 60, so the image spans 60 to 90.
        canvas.translate(x, transY)
        drawable.draw(canvas)
        canvas.restore()
    }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int,
                         fm: Paint.FontMetricsInt?): Int {
        val drawable = loadDrawable()
        fm?.let {
            paint.fontMetricsInt.let {
                fm.ascent = it.ascent
                fm.descent = it.descent
                fm.top = it.top
                fm.bottom = it.bottom
            }
        }
        return drawable.bounds.right
    }
}
