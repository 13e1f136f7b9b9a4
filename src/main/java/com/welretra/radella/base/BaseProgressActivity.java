package com.welretra.radella.base;

/**
 * A toolbar screen that shows a progress dialog while it sends (showProgressDialog() /
 * hideProgressDialog()); its content is inflated in inflateContentView().
 */
public class BaseProgressActivity extends BaseActivity2 {
    @Override
    public void inflateBinding() {
        inflateContentView();
    }

    public void inflateContentView() {
    }
}
