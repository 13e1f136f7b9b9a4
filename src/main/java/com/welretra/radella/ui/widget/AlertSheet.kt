/*
 * Builds and shows a popup sheet with an optional title, an optional message, any number of
 * positive buttons and at most one negative button. Callers configure an instance with the add
 * methods, which return it for chaining, and then call show. show builds a vertical LinearLayout
 * inside a BasePopupWindow in a fixed order: title, message, positive buttons in the order they
 * were added, and the negative button last. Every button click first runs dismissAction, which
 * show points at that popup, and only then runs the caller's listener. The colours in the
 * companion object are shared by every instance.
 */
package com.welretra.radella.ui.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import com.welretra.radella.util.DensityUtils
import com.welretra.radella.widget.BasePopupWindow

class AlertSheet(var context: Context) {

    var title: String? = null
    var message: String? = null
    var positiveButtonList: MutableList<Pair<String, View.OnClickListener?>> = mutableListOf()
    var negativeButton: Pair<String, View.OnClickListener?>? = null
    /**
     * Assigned in show, just before the popup appears; the click handler of each button reads it
     * when the click happens.
     */
    lateinit var dismissAction: () -> Unit

    companion object {
        /**
         * Companion state, so changing textColor or backgroundColor affects every sheet built
         * afterwards, not only one instance.
         */
        private var TEXT_COLOR = Color.parseColor("#ff333333")
        private var BACKGROUND_COLOR = Color.parseColor("#ffe4e4e4")

        var textColor: Int
            get() = TEXT_COLOR
            set(value) {
                TEXT_COLOR = value
            }
        var backgroundColor: Int
            get() = BACKGROUND_COLOR
            set(value) {
                BACKGROUND_COLOR = value
            }

        const val MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT

        /**
         * These are dp values; the heights go through DensityUtils.dp2px, and the text sizes are
         * applied with COMPLEX_UNIT_DIP.
         */
        const val ITEM_MIN_HEIGHT = 53f
        const val BUTTON_MIN_HEIGHT = 53f

        const val TITLE_TEXT_SIZE = 20f
        const val BUTTON_TEXT_SIZE = 16f
        const val MESSAGE_TEXT_SIZE = 16f

        /**
         * These paddings are raw pixel values, not dp.
         */
        const val TITLE_PADDING = 20
        const val MESSAGE_PADDING = 20
        const val DEFAULT_MARGIN = 0
    }

    fun addPositiveButton(title: String, listener: View.OnClickListener? = null): AlertSheet {
        positiveButtonList.add(Pair(title, listener))
        return this
    }

    fun addPositiveButton(titleId: Int, listener: View.OnClickListener? = null): AlertSheet {
        return addPositiveButton(context.resources.getString(titleId), listener)
    }

    fun addNegativeButton(title: String, listener: View.OnClickListener? = null): AlertSheet {
        // Only one negative button is kept, so a second call replaces the first.
        negativeButton = Pair(title, listener)
        return this
    }

    fun addNegativeButton(titleId: Int, listener: View.OnClickListener? = null): AlertSheet {
        return addNegativeButton(context.resources.getString(titleId), listener)
    }

    fun show(activity: Activity) {
        val basePopupWindow = object : BasePopupWindow(activity) {
            override fun createContentView(): View {
                val layout = LinearLayout(activity)
                layout.orientation = LinearLayout.VERTICAL
                layout.setBackgroundColor(backgroundColor)

                // True only when both the title and the message are set.
                val hasTitleMessage = title != null && message != null

                if (title != null) {
                    layout.addView(createTitleView())
                }

                if (message != null) {
                    layout.addView(createMessageView())
                }

                positiveButtonList.forEachIndexed { index, pair ->
                    val margin = if (index == 0) hasTitleMessage else true
                    val item = createItemView(pair.first, pair.second,
                            margin)
                    layout.addView(item)
                }

                if (negativeButton != null) {
                    // The negative button's top margin is 1 dp converted to pixels, while positive
                    // buttons use a raw 1 px.
                    val item = createButtonView(negativeButton!!.first, negativeButton!!.second)
                    layout.addView(item)
                }

                return layout
            }
        }
        this.dismissAction = { basePopupWindow.dismiss() }
        basePopupWindow.show()
    }

    private fun createMessageView(): View = createTextView(message, null).apply {
        setPadding(DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN,
                MESSAGE_PADDING)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, MESSAGE_TEXT_SIZE)
        // Replaces the dismissing listener set by createTextView, so tapping the message does
        // nothing.
        setOnClickListener(null)
    }

    private fun createTitleView(): View = createTextView(title, null).apply {
        setPadding(DEFAULT_MARGIN, TITLE_PADDING, DEFAULT_MARGIN, DEFAULT_MARGIN)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, TITLE_TEXT_SIZE)
        // Bolds the title by setting the paint flag, without changing the typeface.
        paint.isFakeBoldText = true
        setOnClickListener(null)
    }

    private fun createButtonView(title: String?, listener: View.OnClickListener?): View {
        return createTextView(title, listener, margin = DensityUtils.dp2px(context, 1f)).apply {
            setTextColor(Companion.textColor)
            minHeight = DensityUtils.dp2px(context, BUTTON_MIN_HEIGHT)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, BUTTON_TEXT_SIZE)
        }
    }

    /**
     * 创建Item实例
     * @param title Item文本内容
     * @param onClickListener Item点击事件
     * @param needMargin 是否需要添加上边距
     */
    private fun createItemView(title: String?, onClickListener: View.OnClickListener?, needMargin: Boolean = false)
            : View {
        // The top margin is 1 or 0 in raw pixels.
        return createTextView(title, onClickListener, if (needMargin) 1 else 0).apply {
            setTextColor(Companion.textColor)
            minHeight = DensityUtils.dp2px(context, ITEM_MIN_HEIGHT)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, BUTTON_TEXT_SIZE)
        }
    }

    private fun createTextView(title: String?, onClickListener: View.OnClickListener?,
                               margin: Int = 0,
                               marginBottom: Int = 0): TextView {
        return TextView(context).apply {
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            val layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            layoutParams.topMargin = margin
            layoutParams.bottomMargin = marginBottom
            setLayoutParams(layoutParams)
            setBackgroundColor(Color.WHITE)
            text = title
            gravity = Gravity.CENTER
            // Dismisses first, then forwards the same View to the caller's listener, if there is
            // one.
            setOnClickListener {
                dismissAction()
                onClickListener?.onClick(it)
            }
        }
    }
}
