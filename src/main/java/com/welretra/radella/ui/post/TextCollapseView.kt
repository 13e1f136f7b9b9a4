/*
 * A ConstraintLayout that inflates the text_collapse layout and shows post text that can be
 * collapsed and expanded. Each updatePost call resets the text to its full, uncollapsed state.
 * After the next layout pass it checks the line count: text longer than three lines is cut to a
 * fixed height with an end ellipsis, and a toggle button switches between that height and the full
 * height, capped at half the screen.
 */
package com.welretra.radella.ui.post

import android.content.Context
import android.graphics.Point
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import androidx.core.view.OneShotPreDrawListener

import com.welretra.radella.R

import kotlin.jvm.JvmOverloads
import kotlin.math.min

class TextCollapseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {
  val postTxt: TextView by lazy { findViewById<View>(R.id.post_txt) as TextView }
  private val action: ImageButton by lazy { findViewById<View>(R.id.txt_action) as ImageButton }
  /**
   * Read lazily on the first updatePost, before any collapse changes the height, so restoring it
   * undoes an earlier collapse when the view is reused.
   */
  private val initialTxtHeight: Int by lazy { postTxt.layoutParams.height }

  init {
    View.inflate(context, R.layout.text_collapse, this)
  }

  fun updatePost(txt: CharSequence) {
    // Hidden until the measured line count shows whether the toggle is needed.
    action.visibility = View.INVISIBLE
    postTxt.text = txt
    postTxt.maxLines = Integer.MAX_VALUE
    postTxt.layoutParams.height = initialTxtHeight

    // Once laid out, collapse long text to a few lines and show the expand/collapse toggle
    OneShotPreDrawListener.add(postTxt, Runnable {
      val lineCount = postTxt.layout?.lineCount ?: 0
      if (lineCount > COLLAPSED_LINES) {
        // Height with every line shown, taken before maxLines is cut.
        val expandedHeight = min(postTxt.measuredHeight, computeMaxTxtHeight())
        // Two line heights plus the font's recommended line spacing, e.g. lineHeight 40 and
        // spacing 38 give 118 px.
        val collapsedHeight = postTxt.lineHeight * 2 + (postTxt.paint?.getFontMetricsInt(null) ?: 0)
        with(postTxt) {
          maxLines = COLLAPSED_LINES
          ellipsize = TextUtils.TruncateAt.END
          layoutParams.height = collapsedHeight
        }
        with(action) {
          visibility = View.VISIBLE
          setImageResource(R.mipmap.text_collapse)
          setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
              // The current state is read from maxLines, so no separate flag is kept.
              if(postTxt.maxLines == COLLAPSED_LINES) {
                action.setImageResource(R.mipmap.text_expand)
                postTxt.layoutParams.height = expandedHeight
                postTxt.maxLines = Integer.MAX_VALUE
              } else {
                action.setImageResource(R.mipmap.text_collapse)
                postTxt.layoutParams.height = collapsedHeight
                postTxt.maxLines = COLLAPSED_LINES
              }
              // After the height changes, the TextView may stay scrolled, so the scroll is reset
              // once the new layout is ready.
              OneShotPreDrawListener.add(postTxt, Runnable {
                postTxt.scrollTo(0, 0)
              })
            }
          })
        }
      } else {
        action.visibility = View.GONE
      }
    })
  }

  // Half the screen height, or Int.MAX_VALUE when unknown
  private fun computeMaxTxtHeight(): Int {
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    if (wm != null) {
      val screenSize = Point()
      wm.defaultDisplay.getSize(screenSize)
      // A reported height of zero falls back to no cap.
      return ((screenSize.y / 2).takeIf { it != 0 }) ?: Int.MAX_VALUE
    } else {
      return Integer.MAX_VALUE
    }
  }

  companion object {
    const val COLLAPSED_LINES = 3
  }
}
