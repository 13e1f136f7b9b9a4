/*
 * Hosts a three-tab discovery screen (group, user, channels) whose toolbar menu and one-time guide
 * overlays follow the selected tab. A page-change listener stores the tab index in currentPage,
 * rebuilds the options menu, and shows the user or channel guide. The group guide is shown when a
 * GuideShowNdGroup event arrives on the EventBus, which is registered in initViews and
 * unregistered in onDestroy. Each guide is drawn over the window content and is not shown again
 * once its dismiss button sets its preference flag to false. onResume asks the server for the
 * user's level and records whether another channel may be created, which the add menu item checks
 * on the channels tab.
 */
package com.welretra.radella.ui.home.search.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.welretra.radella.R;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.base.BaseBindingActivity;
import com.welretra.radella.databinding.ActivityNewDiscoveryBinding;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.TheLevelBean;
import com.welretra.radella.model.event.GuideShowNdGroup;
import com.welretra.radella.ui.contacts.channel.NewChannelActivity;
import com.welretra.radella.ui.home.search.SliderDialogFragment;
import com.welretra.radella.ui.mine.PayVIPActivity;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.PrefUtils;
import com.welretra.radella.widget.DialogBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewDiscoveryActivity extends BaseBindingActivity {

    private ActivityNewDiscoveryBinding binding;

    private UserDiscoveryFragment userFragment;

    /**
     * Index of the selected tab: 0 group, 1 user, 2 channels, matching the addTab order in
     * initViews; onPrepareOptionsMenu and onOptionsItemSelected both branch on it.
     */
    private int currentPage = 0;

    /**
     * Starts true, so the add action opens channel creation before the level request in onResume
     * answers; a failed request leaves it unchanged.
     */
    private boolean channelCreateAllowed = true;

    /**
     * Holds the user guide once inflated so that returning to the user tab does not add a second
     * overlay; it is never reset to null, so the guide is added at most once per activity
     * instance.
     */
    private View userGuideView;

    /**
     * Same role as userGuideView, for the channels tab.
     */
    private View channelGuideView;

    @Override
    public void bindLayout() {
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_new_discovery, contentContainer, true);
    }

    @Override
    public void initViews() {
        super.initViews();
        setTitle(R.string.new_discovery);
        // Kept in a field because showFilterDialog passes this fragment to the slider dialog as
        // its listener.
        userFragment = UserDiscoveryFragment.newInstance();
        binding.tabPager.setTabLayout(tabLayout);
        binding.tabPager.addTab(getString(R.string.group), EmptyStateFragment.newInstance());
        binding.tabPager.addTab(getString(R.string.user), userFragment);
        binding.tabPager.addTab(getString(R.string.channels), ChannelDiscoveryFragment.newInstance());
        // Called after all three tabs are added, so the adapter sees the full tab list.
        binding.tabPager.setupAdapter(getSupportFragmentManager());
        binding.tabPager.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Invalidating the menu makes onPrepareOptionsMenu run again, so the add icon or
                // the user menu matches the new tab.
                getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
                invalidateOptionsMenu();
                // Tab 0 gets no guide here; its guide is shown only through onEvent.
                if (position == 1) {
                    showUserGuide();
                } else if (position == 2) {
                    showChannelGuide();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Without this registration onEvent would never be called.
        EventBus.getDefault().register(this);
    }
    @Subscribe
    public void onEvent(GuideShowNdGroup guideShowNdGroup) {
        showGroupGuide();
    }

    private void showGroupGuide() {
        // No field tracks this overlay, so the preference flag is the only guard and each event
        // arriving while it is still true adds another guide view.
        if (PrefUtils.getBoolean("guide_nd_group")) {
            final ViewGroup viewGroup = findContentView(this);
            // Inflated with a null parent; the image is then placed 64 dp from the top at the
            // start edge, while the user guide is centred and the channel guide aligned to the
            // end.
            final View guideView = LayoutInflater.from(this).inflate(R.layout.activity_nd_guide_group, null);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = AppUtils.dpToPx(64);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            guideView.findViewById(R.id.iv_nd_group).setLayoutParams(layoutParams);
            guideView.findViewById(R.id.iv_know).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Setting the flag false stops later calls from showing the guide; the view is
                    // only hidden, not removed from the content frame.
                    PrefUtils.putBoolean("guide_nd_group", false);
                    guideView.setVisibility(View.GONE);
                }
            });
            viewGroup.addView(guideView);
        }
    }

    private void showUserGuide() {
        // Both conditions must hold: the preference still asks for the guide and this activity has
        // not already added it.
        if (PrefUtils.getBoolean("guide_nd_user") && userGuideView == null) {
            final ViewGroup viewGroup = findContentView(this);
            final View guideView = LayoutInflater.from(this).inflate(R.layout.activity_nd_guide_user, null);
            userGuideView = guideView;
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = AppUtils.dpToPx(64);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            guideView.findViewById(R.id.iv_nd_user).setLayoutParams(layoutParams);
            guideView.findViewById(R.id.iv_know).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PrefUtils.putBoolean("guide_nd_user", false);
                    guideView.setVisibility(View.GONE);
                }
            });
            viewGroup.addView(guideView);
        }
    }

    private void showChannelGuide() {
        if (PrefUtils.getBoolean("guide_nd_channel") && channelGuideView == null) {
            final ViewGroup viewGroup = findContentView(this);
            final View guideView = LayoutInflater.from(this).inflate(R.layout.activity_nd_guide_channel, null);
            channelGuideView = guideView;
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = AppUtils.dpToPx(64);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            guideView.findViewById(R.id.iv_nd_channel).setLayoutParams(layoutParams);
            guideView.findViewById(R.id.iv_know).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PrefUtils.putBoolean("guide_nd_channel", false);
                    guideView.setVisibility(View.GONE);
                }
            });
            viewGroup.addView(guideView);
        }
    }

    /**
     * android.R.id.content is the frame holding the activity's content, so views added to it draw
     * on top of the whole screen.
     */
    private ViewGroup findContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    public static void start(Context context) {
        Intent starter = new Intent();
        starter.setClass(context, NewDiscoveryActivity.class);
        context.startActivity(starter);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first is needed because onCreateOptionsMenu already inflated the group menu and
        // each invalidation would otherwise add items again. Tabs 0 and 2 share the group menu and
        // differ only in the add icon; tab 1 uses the user menu.
        menu.clear();
        if (currentPage == 0 || currentPage == 2) {
            getMenuInflater().inflate(R.menu.activity_new_discovery_group, menu);
            MenuItem menuAdd = menu.findItem(R.id.menu_add);
            if (currentPage == 0) {
                menuAdd.setIcon(R.drawable.create_group);
            } else {
                menuAdd.setIcon(R.drawable.create_channel);
            }
        } else {
            getMenuInflater().inflate(R.menu.activity_new_discovery_user, menu);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Initial menu matches currentPage 0; onPrepareOptionsMenu rebuilds it for the tab
        // actually shown.
        getMenuInflater().inflate(R.menu.activity_new_discovery_group, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add:
                if (currentPage == 0) {
                    DiscoveryNewGroupActivity.start(NewDiscoveryActivity.this);
                } else if (currentPage == 2) {
                    // False means the last level response reported a current channel count at or
                    // above the level's maximum; the dialog's confirm button then opens the VIP
                    // purchase screen and cancel only closes it.
                    if (channelCreateAllowed) {
                        NewChannelActivity.start(NewDiscoveryActivity.this, null);
                    } else {

                        DialogBuilder.newBuilder(NewDiscoveryActivity.this, R.style.AppCompatAlertDialogStyle)
                                .setTitle(NewDiscoveryActivity.this.getString(R.string.not_create_channel))
                                .setMessage(R.string.not_create_channel_message)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        PayVIPActivity.start(NewDiscoveryActivity.this);
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            /**
                             * This method will be invoked when the Cancel button is clicked.
                             *
                             * @param dialog
                             *      the dialog
                             * @param which
                             *      the button
                             */
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                }
                break;

            case R.id.menu_filter:
                showFilterDialog();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks menu_add and menu_filter as handled; other items go to the
        // superclass.
        return true;
    }

    public void showFilterDialog() {
        SliderDialogFragment sliderDialogFragment = SliderDialogFragment
                .newInstance(14, 80,
                        14, 80);
        // Filter results go to the userFragment instance created in initViews.
        sliderDialogFragment.setListener(userFragment);
        sliderDialogFragment.setCancelable(true);
        sliderDialogFragment.show(getSupportFragmentManager(), "slider");
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the flag reflects channels created or level changes made on
        // other screens before the user returns here.
        super.onResume();
        //频道个数
        ApiService2.getInstance().getUserLevel(String.valueOf(UserSessionManager.getInstance(this).getUserId())).enqueue(new ApiCallback<TheLevelBean>() {

            @Override
            public void onSuccess(TheLevelBean theLevelBean) {
                // Strict comparison: 2 channels with a maximum of 3 allows creation, while 3 of 3
                // sets the flag false.
                if (theLevelBean.getCurrentChannelCount() < theLevelBean.getLevel().getMaxChannelCount()) {
                    channelCreateAllowed = true;
                } else {
                    channelCreateAllowed = false;
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in initViews.
        EventBus.getDefault().unregister(this);
    }
}
