/*
 * Entry screen for creating a location group. It asks the server for the user's level and enables
 * creating only while the user owns fewer chat groups than that level allows. clickCreate starts
 * the place picking step, and clickVip opens the VIP purchase screen. Like the later screens of
 * the flow, it closes when a NewGroupEvent arrives.
 */
package com.welretra.radella.ui.home.search.discovery;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.view.View;

import com.welretra.radella.R;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.databinding.ActivityDiscoveryNewGroupBinding;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.TheLevelBean;
import com.welretra.radella.model.event.NewGroupEvent;
import com.welretra.radella.ui.mine.PayVIPActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DiscoveryNewGroupActivity extends BaseActivity2 {
    private ActivityDiscoveryNewGroupBinding binding;

    /**
     * Left empty because setContentLayout inflates the whole content view with data binding
     * instead.
     */
    @Override
    public void inflateBinding() {

    }

    @Override
    protected void setContentLayout() {
        binding = DataBindingUtil.setContentView(this, R.layout
                .activity_discovery_new_group);

        // Creation stays disabled until the level request succeeds, and a failed request leaves it
        // disabled.
        binding.setCanCreate(false);
    }

    @Override
    public void initViews() {
        setTitle(getString(R.string.create_location_group));

        EventBus.getDefault().register(this);

        ApiService2.getInstance().getLevel(String.valueOf(UserSessionManager.getInstance(this).getUserId()))
                .enqueue(new ApiCallback<TheLevelBean>() {
                    @Override
                    public void onSuccess(TheLevelBean bean) {
                        // The comparison is strictly fewer. With a limit of 3, owning 2 groups
                        // enables creation and owning 3 does not.
                        if (bean.getCurrentChatGroupCount() < bean.getLevel()
                                .getMaxChatGroupCount()) {
                            binding.setCanCreate(true);
                        } else {
                            binding.setCanCreate(false);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        showToast(error);
                    }
                });
    }

    public void clickCreate(View view) {
        CreateLocationGroupActivity.start(view.getContext());
    }

    public void clickVip(View view) {
        PayVIPActivity.start(view.getContext());
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in initViews.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(NewGroupEvent event) {
        finish();
    }

    public static void start(Context context) {
        Intent starter = new Intent();
        starter.setClass(context, DiscoveryNewGroupActivity.class);

        context.startActivity(starter);
    }
}
