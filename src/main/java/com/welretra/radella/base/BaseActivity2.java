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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        inflateBinding();
        initViews();
        initData();
    }

    protected void setContentLayout() {
        setContentView(R.layout.activity_base_toolbar);
        toolbar = findViewById(R.id.toolbar);
        container = findViewById(R.id.container);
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
}
