/*
 * Routed screen at /web/lottery that hosts a single WebGameFragment for the url extra. The toolbar
 * shows the page title when no title extra was given. The fragment is found by its class's simple
 * name, which lets onCreate avoid adding a second copy after recreation and lets back presses
 * reach its web history.
 */
package com.welretra.radella.ui.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.welretra.radella.R;
import com.welretra.radella.ui.base.MessageViewModel;
import com.welretra.radella.ui.base.ToolbarActivity;

@Route(path = "/web/lottery")
public class WebLotteryActivity extends ToolbarActivity {
    @Autowired
    public String url;
    @Autowired
    public String title;

    private WebGameFragment findGameFragment() {
        return (WebGameFragment) getSupportFragmentManager().findFragmentByTag(WebGameFragment.class.getSimpleName());
    }

    /**
     * Page titles come through the activity-scoped MessageViewModel that WebGameFragment posts to.
     * They replace the toolbar title only when the title extra is empty, as it is after launch,
     * which sets only the url.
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
     * Does nothing for an empty URL, so no screen opens.
     */
    public static void launch(String url) {
        if (TextUtils.isEmpty(url)) return;
        Log.e("Web页面Url","url====="+url);
        ARouter.getInstance().build("/web/lottery")
                .withString("url",url)
                .navigation();
    }

    @Override
    public void onBackPressed() {
        WebGameFragment fragment = findGameFragment();
        if (fragment != null && fragment.goBack()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before url and title are read below; otherwise both would still be null.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_user_post_list);
        setupTitledToolbar(findViewById(R.id.toolbar), title);

        if (findGameFragment() == null) {
            WebGameFragment fragment = WebGameFragment.newInstance(url);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, WebGameFragment.class.getSimpleName())
                    .commit();
        }
        observeTitle();
    }

    /**
     * The up arrow calls the base back handling directly, so it closes the screen without stepping
     * back through web history.
     */
    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }
}
