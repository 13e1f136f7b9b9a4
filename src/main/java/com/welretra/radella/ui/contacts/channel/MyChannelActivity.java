/*
 * Shows two ChannelListFragment tabs in the binding's pager, linked to the base activity's tab
 * layout. The first is built with true under the my_channel title and the second with false under
 * following_channel, and the screen opens on the second.
 */
package com.welretra.radella.ui.contacts.channel;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;

import com.welretra.radella.R;
import com.welretra.radella.base.BaseBindingActivity;
import com.welretra.radella.databinding.ActivityNewDiscoveryBinding;

public class MyChannelActivity extends BaseBindingActivity {
  public static void start(Context context) {
    Intent intent = new Intent();
    intent.setClass(context, MyChannelActivity.class);
    context.startActivity(intent);
  }

  private ActivityNewDiscoveryBinding binding;

  @Override
  public void inflateBinding() {
    // Reuses the activity_new_discovery layout, whose binding supplies tabPager.
    binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_new_discovery, container, true);
  }

  @Override
  public void initViews() {
    super.initViews();
    setTitle(R.string.channels);
    binding.tabPager.setTabLayout(tabLayout);
    binding.tabPager.addTab(getString(R.string.my_channel), ChannelListFragment.newInstance(true));
    binding.tabPager.addTab(getString(R.string.following_channel), ChannelListFragment.newInstance(false));
    binding.tabPager.setupAdapter(getSupportFragmentManager());
    // Index 1 is the second tab added, so the following list is shown first.
    binding.tabPager.getViewPager().setCurrentItem(1);
  }
}
