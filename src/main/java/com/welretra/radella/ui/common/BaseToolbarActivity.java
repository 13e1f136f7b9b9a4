/*
 * Routes every content view through a lazily created StartToolbarActivityDelegate, so the
 * activity's layouts are set up with a toolbar that getToolBar can return. Title changes go to
 * both the framework title and the delegate. Selecting the toolbar's home button finishes the
 * activity.
 */
package com.welretra.radella.ui.common;

import android.databinding.ViewDataBinding;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.sytavik.welretra.lib.ui.BaseActivity;

/**
 * 已经包含Toolbar的Activity的基类
 */
public class BaseToolbarActivity extends BaseActivity {
    /**
     * Stays null until ensureDelegate runs on the first call to setContentView,
     * setBindingContentView or getToolBar.
     */
    private StartToolbarActivityDelegate mToolbarDelegate;

    @Override
    public void setContentView(int layoutResID) {
        ensureDelegate();
        mToolbarDelegate.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        ensureDelegate();
        mToolbarDelegate.setContentView(view);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Unlike the content-view methods, this does not call ensureDelegate, so a content view or
        // getToolBar call must come before any setTitle call.
        super.setTitle(title);
        mToolbarDelegate.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        mToolbarDelegate.setTitle(titleId);
    }

    public <T extends ViewDataBinding> T setBindingContentView(int layoutResID) {
        ensureDelegate();
        return mToolbarDelegate.setBindingContentView(layoutResID);
    }

    private void ensureDelegate() {
        if (mToolbarDelegate == null) {
            mToolbarDelegate = new StartToolbarActivityDelegate(this);
        }
    }

    public Toolbar getToolBar() {
        ensureDelegate();
        return mToolbarDelegate.getToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home id is the toolbar's up button; finishing here and returning true consumes the
        // event before the base class sees it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
