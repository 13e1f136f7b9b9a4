package com.welretra.radella.base;

/**
 * A toolbar screen whose own layout goes into the container in inflateLayout().
 */
public class BaseActivity extends BaseActivity2 {
    @Override
    public void inflateBinding() {
        inflateLayout();
    }

    public void inflateLayout() {
    }
}
