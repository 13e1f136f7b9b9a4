package com.welretra.radella.im.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

/**
 * Shows the time left until an end time (epoch milliseconds) as mm:ss, once a second, and calls
 * the finish action once when it reaches 0. A new setUp replaces the previous countdown; leaving
 * the window stops it.
 */
class TimeCountdownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : AppCompatTextView(context, attrs) {

    private var endAt = 0L
    private var onFinish: (() -> Unit)? = null
    private val tick = object : Runnable {
        override fun run() {
            val left = endAt - System.currentTimeMillis()
            text = format(left)
            if (left > 0) {
                postDelayed(this, (left % 1000).let { if (it == 0L) 1000L else it })
            } else {
                val finish = onFinish
                onFinish = null
                finish?.invoke()
            }
        }
    }

    fun setUp(endTimeMillis: Long, onFinish: () -> Unit) {
        removeCallbacks(tick)
        endAt = endTimeMillis
        this.onFinish = onFinish
        tick.run()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    private fun format(leftMillis: Long): String {
        val seconds = if (leftMillis > 0) (leftMillis + 999) / 1000 else 0
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }
}
