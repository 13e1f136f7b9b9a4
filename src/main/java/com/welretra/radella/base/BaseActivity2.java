package com.welretra.radella.base;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.sytavik.welretra.lib.ui.BaseActivity;
import com.welretra.radella.R;

/**
 * A screen with a toolbar (the action bar, its title the screen's title, its back arrow closing the
 * screen) over a content container. onCreate runs setContentLayout(), inflateBinding() (the
 * screen's content into container), initViews() and initData(), in that order.
 */
public class BaseActivity2 extends BaseActivity {
    protected Toolbar toolbar;
    protected FrameLayout container;
    /** The content container under another name (the other-version screens read this one). */
    protected FrameLayout contentContainer;
    /** The bar at the top: the status bar's strip and the toolbar under it. */
    protected View appBar;
    protected View statusBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        if (container == null) {
            // a screen with a layout of its own keeps its toolbar and container under the same ids
            container = contentContainer = findViewById(R.id.container);
            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) setSupportActionBar(toolbar);
        }
        inflateBinding();
        initViews();
        initData();
    }

    protected void setContentLayout() {
        setContentView(R.layout.activity_base_toolbar);
        toolbar = findViewById(R.id.toolbar);
        container = findViewById(R.id.container);
        contentContainer = container;
        appBar = findViewById(R.id.app_bar);
        statusBarView = findViewById(R.id.status_bar_view);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void inflateBinding() {
    }

    public void initViews() {
    }

    public void initData() {
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String message) {
        showMessage(message);
    }

    public void showError(String message) {
        if (message != null) {
            showMessage(message);
        }
    }

    /** Closes the action sheet and explains one of its rows in a dialog. */
    public void showExplanation(String text, ActionSheetPopup popup) {
        popup.dismiss();
        com.welretra.radella.widget.DialogBuilder.newBuilder(this)
                .setMessage(text)
                .setPositiveButton(R.string.i_know, null)
                .show();
    }

    public void showProgressDialog() {
        showProgress();
    }

    public void hideProgressDialog() {
        hideProgress();
    }
}
