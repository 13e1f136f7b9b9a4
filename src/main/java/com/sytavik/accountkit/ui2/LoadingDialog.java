/*
 * Non-cancelable progress dialog with an optional message; setMessage both updates the text and
 * shows the dialog, and a message set before the view exists is applied once the content is
 * created.
 */
package com.sytavik.accountkit.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.util.ResourceUtils;
import com.sytavik.accountkit.ui.LocaleHelper;

/**
 * @file Dialog Loading
 */

public class LoadingDialog extends BaseDialog {
    private String message;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, ResourceUtils.asIntegerRes(context, R.style.mena_accountkit_style_dialog));
        // Back presses and outside touches cannot cancel it, so it closes only through an explicit
        // dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        // Ignore backevent for loading dialog since no cancelable
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        int layout = ResourceUtils.resolveLayoutRes(getContext(), R.layout.mena_accountkit_dialog_loading);
        View view = inflater.inflate(layout, null);
        if (LocaleHelper.isArabicLocale()) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        return view;
    }

    @Override
    protected void onContentCreated(View view) {
        super.onContentCreated(view);
        int messageViewId = ResourceUtils.asColorRes(getContext(), R.id.txt_des);
        messageView = view.findViewById(messageViewId);
        // Covers setMessage calls made before the first show, when messageView was still null.
        if (message != null) {
            messageView.setText(message);
        }
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
        // The first show creates the dialog, which runs createView and onContentCreated, and those
        // apply the stored message.
        if (!isShowing()) {
            show();
        }
    }
}
