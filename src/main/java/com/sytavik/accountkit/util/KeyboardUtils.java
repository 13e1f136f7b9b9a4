/*
 * Shows and hides the soft keyboard through InputMethodManager. hideKeyboard works from the
 * activity's currently focused view, while showKeyboard targets the view passed in.
 */
package com.sytavik.accountkit.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    private KeyboardUtils() {
        // private constructor
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE
                );

        // Without a focused view there is no window token, so nothing is hidden.
        View focus = activity.getCurrentFocus();

        if (focus != null) {
            // HIDE_NOT_ALWAYS leaves up a keyboard that was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(
                    focus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS
            );
        }
    }

    public static void showKeyboard(View view) {

        InputMethodManager imm =
                (InputMethodManager) view.getContext()
                        .getSystemService(
                                Context.INPUT_METHOD_SERVICE
                        );

        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }
}
