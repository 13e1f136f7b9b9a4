/*
 * Gives an AppCompatActivity a shared toolbar frame: each setContentView variant inflates the base
 * toolbar layout, places the caller's view or binding root in its container and sets the wrapper
 * as the activity content. initViews then installs the wrapper's toolbar as the support action
 * bar, with the title display turned off and a back arrow as the navigation icon.
 */
package com.welretra.radella.ui.common;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.welretra.radella.R;

public class StartToolbarActivityDelegate {

    private AppCompatActivity mActivity;
    private Toolbar mToolbar;

    public StartToolbarActivityDelegate(AppCompatActivity activity) {
        mActivity = activity;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void setContentView(int resId) {
        // Inflated with no parent, so the layout root's layout_ attributes are dropped and addView
        // gives it the container's default params.
        setContentView(LayoutInflater.from(mActivity).inflate(resId, null, false));
    }

    public void setContentView(View view) {
        View wrapper = LayoutInflater.from(mActivity).inflate(R.layout.activity_base_toolbar, null, false);
        FrameLayout container = wrapper.findViewById(R.id.container);
        container.addView(view);
        mActivity.getDelegate().setContentView(wrapper);
        initViews(wrapper);
    }

    public <T extends ViewDataBinding> T setBindingContentView(
            int layoutResID) {
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        View wrapper = layoutInflater.inflate(R.layout.activity_base_toolbar, null, false);
        FrameLayout container = wrapper.findViewById(R.id.container);
        // Inflating against container keeps the root's layout params; attachToRoot is false
        // because addView attaches it on the next line.
        ViewDataBinding binding = DataBindingUtil.inflate(layoutInflater, layoutResID, container, false);
        container.addView(binding.getRoot());
        mActivity.getDelegate().setContentView(wrapper);
        initViews(wrapper);
        //noinspection unchecked
        return (T) binding;
    }

    public void setTitle(CharSequence title) {
        // mToolbar is set only by initViews, so a title set before a content view is installed is
        // ignored.
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    public void setTitle(int titleId) {
        if (mToolbar != null) {
            mToolbar.setTitle(titleId);
        }
    }

    private void initViews(View view) {
        mToolbar = view.findViewById(R.id.toolbar);
        mActivity.setSupportActionBar(mToolbar);

        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setTitle((CharSequence) null);
            mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        }
    }

}
