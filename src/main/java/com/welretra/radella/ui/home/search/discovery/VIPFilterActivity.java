/*
 * Lets the user pick a country, constellation and hobby across three VipFilterFragment tabs and
 * sends the picks as one SearchFilterParams over the EventBus on confirm. Each fragment reports a
 * pick through onFilterSelected with its tab index, which stores the bean in the matching binding
 * variable. Confirm reads the three variables, passing null for any not picked, posts the params
 * and closes the screen.
 */
package com.welretra.radella.ui.home.search.discovery;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.view.Menu;
import android.view.MenuItem;

import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.databinding.VIPFilterBinding;
import com.welretra.radella.model.bean.VIPFilterBean;
import com.welretra.radella.ui.home.search.SliderDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class VIPFilterActivity extends BaseActivity2 implements VipFilterFragment.FilterSelectListener {

    private VIPFilterBinding binding;

    @Override
    public void inflateBinding() {
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_vip_filter, contentContainer, true);
    }

    /**
     * activity_basic_no_shadow is the outer frame; inflateBinding then fills its contentContainer
     * with the filter layout.
     */
    @Override
    protected void setContentLayout() {
        DataBindingUtil.setContentView(this, R.layout.activity_basic_no_shadow);
    }

    @Override
    public void initViews() {
        // White tab bar; the two colours are for unselected and selected tab text.
        binding.tabPager.getTabLayout().setBackgroundColor(getResources().getColor(R.color.white));
        binding.tabPager.getTabLayout().setTabTextColors(getResources().getColor(R.color.text_middle_gray), getResources().getColor(R.color.text_dark_gray));
        // The second argument is the index each fragment passes back as fragmentPosition, so it
        // must stay in step with the switch in onFilterSelected.
        binding.tabPager.addTab(getString(R.string.country), VipFilterFragment.newInstance(this, 0));
        binding.tabPager.addTab(getString(R.string.constellation), VipFilterFragment.newInstance(this, 1));
        binding.tabPager.addTab(getString(R.string.the_hobby), VipFilterFragment.newInstance(this, 2));
        binding.tabPager.setupAdapter(getSupportFragmentManager());
    }

    public static void start(Context context) {
        Intent starter = new Intent();
        starter.setClass(context, VIPFilterActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onFilterSelected(int fragmentPosition, VIPFilterBean vipFilterBean) {
        // Any position other than 0, 1 or 2 is ignored.
        switch (fragmentPosition) {
            case 0:
                binding.setCountry(vipFilterBean);
                break;
            case 1:
                binding.setConstellation(vipFilterBean);
                break;
            case 2:
                binding.setHobby(vipFilterBean);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_confirm:
                // Only each bean's data value is sent; a category never picked stays null.
                SliderDialogFragment.SearchFilterParams searchFilterParams = new SliderDialogFragment.SearchFilterParams();
                searchFilterParams.setCountry(binding.getCountry() == null ? null : binding.getCountry().getData());
                searchFilterParams.setConstellation(binding.getConstellation() == null ? null : binding.getConstellation().getData());
                searchFilterParams.setHobby(binding.getHobby() == null ? null : binding.getHobby().getData());
                // Posted before finish so subscribers to SearchFilterParams get the picks as this
                // screen closes.
                EventBus.getDefault().post(searchFilterParams);
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
