/*
 * Rewrites a TextView's URLSpans into orange clickable spans that open the link through an ARouter
 * web route instead of the default URL handling. highlightUrls creates a throwaway instance and
 * runs highlightUrlSpans. That method copies the spanned text and overlays a click span and a
 * colour span on each link range. It then drops the original URLSpans and puts the copy back on
 * the view.
 */
package com.welretra.radella.ui.widget

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import kotlin.jvm.JvmStatic

class UrlSpanHighlighter {

    private fun highlightUrlSpans(view: TextView) {
        val text = view.text
        // Plain, unspanned text cannot carry URLSpans, so the view is left untouched.
        if (text is Spannable) {
            val end = text.length
            val spannable = view.text as Spannable

            val spans = spannable.getSpans(0, end, URLSpan::class.java)
            //没有链接
            if (spans.isEmpty()) {
                return
            }
            // The builder copies the text with its existing spans, so each URLSpan is removed
            // once the added ones are in place.
            val spanBuilder = SpannableStringBuilder(text)
            //添加点击监听与链接颜色
            for (span in spans) {
                // Ranges are read from the original spannable; the builder copy shares the same
                // offsets, so both new spans cover exactly the link text.
                spanBuilder.setSpan(
                    UrlClickSpan(
                        span
                    ),
                    spannable.getSpanStart(span),
                    spannable.getSpanEnd(span),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The colour span is added separately so the link text shows in the fixed orange
                // rgb(244, 115, 33).
                spanBuilder.setSpan(
                    ForegroundColorSpan(Color.rgb(244, 115, 33)),
                    spannable.getSpanStart(span),
                    spannable.getSpanEnd(span),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spanBuilder.removeSpan(span)
            }
            // ClickableSpan实现链接文字的下划线
            view.text = spanBuilder
        }
    }

    class UrlClickSpan(private val span: URLSpan) : ClickableSpan() {
        override fun onClick(widget: View) {
            // Each click passes the stored span's URL as the url extra to the /web/op route, with
            // no Context given to navigation.
            ARouter.getInstance()
                .build("/web/op")
                .withString("url", span.url)
                .navigation()
        }
    }

    companion object {
        @JvmStatic
        fun highlightUrls(view: TextView) {
            UrlSpanHighlighter().highlightUrlSpans(view)
        }
    }
}
