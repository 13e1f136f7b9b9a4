/*
 * Hosts two tabs, MyHeatFragment and RankingFragment, under a banner that warns when the network
 * is down. initViews builds the tabs, registers for push with the signed-in user's id, shows the
 * banner if there is no network at start, and subscribes to EventBus; onDestroy unsubscribes.
 * After that, NetChangeBean events toggle the banner. The menu opens NoticeActivity, and finish
 * clears the HotReadPoint state before the screen closes.
 */
package com.welretra.radella.ui.friends.hot;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.im.analytics.AnalyticsEvent;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseBindingActivity;
import com.welretra.radella.gcm.GcmRegistrar;
import com.welretra.radella.model.bean.NetChangeBean;
import com.welretra.radella.ui.readpoint.HotReadPoint;
import com.welretra.radella.ui.home.ChatConnectionUnstableView;
import com.welretra.radella.ui.notice.NoticeActivity;
import com.welretra.radella.widget.TabView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HeatActivity extends BaseBindingActivity {

    private TabView tabView;
    private ChatConnectionUnstableView connectionUnstableView;

    @Override
    public void inflateContentView() {
        DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_new_heat,container,true);
    }

    @Override
    public void initViews() {
        super.initViews();
        setTitle(R.string.heat);

        tabView = findViewById(R.id.tab_view);
        tabView.setTabLayout(tabLayout);
        tabView.addTab(getString(R.string.my_heat), MyHeatFragment.newInstance());
        tabView.addTab(getString(R.string.ranking), RankingFragment.newInstance());
        // Tab order follows the addTab calls, with the personal heat tab first and the ranking tab
        // second; setupAdapter is called only once both are added.
        tabView.setupAdapter(getSupportFragmentManager());

        connectionUnstableView = findViewById(R.id.ccuv_hint_net);

        GcmRegistrar.register(this,String.valueOf(UserSessionManager.getInstance(this).getUserId()));

        // The banner starts hidden unless there is no network right now; after this, only
        // NetChangeBean events and the banner's own close icon change it.
        if (!AnalyticsEvent.isNetworkAvailable(this)) {
            connectionUnstableView.setVisibility(View.VISIBLE);
        }

        // Registration here is paired with unregister in onDestroy; without that pairing the bus
        // would keep a reference to the destroyed activity and keep delivering events to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_message:
                startActivity(new Intent(HeatActivity.this, NoticeActivity.class));

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void finish() {
        // Resets the HotReadPoint state whenever this screen closes through finish, before the
        // base class finishes.
        HotReadPoint.reset();
        super.finish();
    }

    @Subscribe
    public void onEvent(NetChangeBean event) {

        // EventBus delivers on the posting thread by default, so the view change is moved to the
        // UI thread; isConnection true hides the banner and false shows it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.isConnection()) {
                    connectionUnstableView.setVisibility(View.GONE);
                } else {
                    connectionUnstableView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
