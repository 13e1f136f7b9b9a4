package com.welretra.radella.ui.widget

/** How PopupUtil shows its content: centred with a scale, or sliding up from the bottom. */
enum class PopupStyle {
    CENTER,
    BOTTOM
}
