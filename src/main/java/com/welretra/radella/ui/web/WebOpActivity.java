/*
 * Routed screen at /web/op that hosts a WebViewFragment for the url extra. The toolbar shows the
 * title extra or, when that is empty, titles posted to MessageViewModel. The fragment is found by
 * its class's simple name, which keeps onCreate from adding it twice after recreation and lets
 * back presses reach it.
 */
package com.welretra.radella.ui.web;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.welretra.radella.R;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.base.MessageViewModel;
import com.welretra.radella.ui.base.WebViewFragment;

@Route(path = "/web/op")
public class WebOpActivity extends ToolbarActivity {
    @Autowired
    public String url;
    @Autowired
    public String title;

    private WebViewFragment findWebViewFragment() {
        return (WebViewFragment) getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getSimpleName());
    }

    /**
     * Observed with this activity as lifecycle owner, so updates stop when it is destroyed. A
     * non-empty title extra always wins over posted titles.
     */
    private void observeTitle() {
        ViewModelProviders.of(this).get(MessageViewModel.class).getMessage().observe(this, message -> {
            if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(message);
            }
        });
    }

    /**
     * Ignores an empty URL. Only the url extra is sent, so screens opened this way take their
     * toolbar title from MessageViewModel.
     */
    public static void launch(String url) {
        if (TextUtils.isEmpty(url)) return;
        ARouter.getInstance().build("/web/op")
                .withString("url",url)
                .navigation();
    }

    /**
     * Back first asks the fragment to go back. The screen closes only when the fragment is absent
     * or reports false.
     */
    @Override
    public void onBackPressed() {
        WebViewFragment fragment = findWebViewFragment();
        if (fragment != null && fragment.goBack()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills url and title from the intent; both must be set before the toolbar and fragment
        // below use them.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_user_post_list);
        setupTitledToolbar(findViewById(R.id.toolbar), title);

        if (findWebViewFragment() == null) {
            WebViewFragment fragment = WebViewFragment.newInstance(url, true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, WebViewFragment.class.getSimpleName())
                    .commit();
        }
        observeTitle();
    }

    /**
     * The up arrow calls the base back handling directly, skipping the fragment's own back step.
     */
    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }
}
