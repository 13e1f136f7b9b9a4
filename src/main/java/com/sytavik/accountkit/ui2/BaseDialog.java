/*
 * Base for dialogs that build their content through a subclass factory: on first creation the
 * subclass view is inflated, installed and passed to a post-creation hook, and show can stretch
 * the window across the screen minus side margins. The context given at construction is kept for
 * inflation and measurement.
 */
package com.sytavik.accountkit.ui2;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.util.DensityUtil;
import com.sytavik.accountkit.util.OrientationUtils;
import com.sytavik.accountkit.util.ResourceUtils;

public abstract class BaseDialog extends AppCompatDialog {
    protected Context context;
    private boolean fullWidth = false;

    public BaseDialog(Context context) {
        super(context, ResourceUtils.asIntegerRes(context, R.style.mena_accountkit_style_dialog));
        this.context = context;
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Width is the screen side that lies along the current orientation, minus an 18dp margin on
     * each side; with a 1080px portrait short side and a 54px margin this gives 1080 − 108 =
     * 972px, while the height wraps the content.
     */
    private void adjustWidth() {
        int width = 0;
        int orientation = OrientationUtils.getOrientation(getOwnerActivity());
        int px = DensityUtil.dp2px(context, 18.0F);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = OrientationUtils.getLongSide(context) - px * 2;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = OrientationUtils.getShortSide(context) - px * 2;
        }
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    protected abstract View createView(LayoutInflater inflater);

    protected void onContentCreated(View view) {

    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = createView(inflater);
        setContentView(view);
        // Runs after setContentView so subclasses can look up child views in the installed
        // content.
        onContentCreated(view);
    }

    @Override
    public void show() {
        super.show();
        if (fullWidth) {
            adjustWidth();
        }
    }
}
