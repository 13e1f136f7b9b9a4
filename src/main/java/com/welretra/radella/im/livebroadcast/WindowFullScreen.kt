/*
 * Lets the window content draw under the status bar with a stable layout. On M and later it also
 * requests dark status bar icons over a transparent bar.
 */
package com.welretra.radella.im.livebroadcast

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

fun Window.applyFullScreen() {
    // OR-ing keeps any flags that were already set.
    decorView.systemUiVisibility = decorView.systemUiVisibility or
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE.or(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                        .or(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            else
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE.or(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0以上对状态栏和底部导航栏的操作
        // The status bar color takes effect only when the window draws system bar backgrounds and
        // the translucent status flag is off.
        clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            statusBarColor = Color.TRANSPARENT
        } else {
            // 6.0以下无法使用深色状态栏图标，改用半透明黑色背景
            statusBarColor = 0x10000000
        }
    }
}
