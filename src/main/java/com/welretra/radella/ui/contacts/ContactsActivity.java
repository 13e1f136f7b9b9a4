/*
 * Hosts two tabs in one pager: index 0 is the follow-request list and index 1 is the contacts
 * list, each with a custom tab view holding a title and a count badge. `initViews` builds the
 * tabs, then dresses each one with `createTabView`, which needs the tabs to exist already. On a
 * page change, the selected title turns white and the other one dims; selecting the contacts page
 * also refreshes that fragment. EventBus events recompute unread counts and push them into a tab
 * badge through `updateTabBadge`. The event registration made in `initViews` is undone in
 * `onDestroy`.
 */
package com.welretra.radella.ui.contacts;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.utils.PrefUtils;
import com.welretra.radella.base.BaseBindingActivity;
import com.welretra.radella.databinding.ActivityNewDiscoveryBinding;
import com.welretra.radella.gcm.GcmRegistrar;
import com.welretra.radella.model.db.ContactStatusHelper;
import com.welretra.radella.model.db.NotificationRecordStore;
import com.welretra.radella.ui.readpoint.ContactRelationEvent;
import com.welretra.radella.ui.readpoint.ContactUpdateEvent;
import com.welretra.radella.ui.home.ContactsFragment;
import com.welretra.radella.ui.user.FollowRequestListFragment;
import com.welretra.radella.ui.readpoint.NewFriendTracker;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.ErrorReporter;
import com.welretra.radella.utils.ThemeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContactsActivity extends BaseBindingActivity {
    public static final String TAG = ContactsActivity.class.getSimpleName();
    /**
     * Set in `bindLayout` and read by every later step, so `bindLayout` must run before
     * `initViews`.
     */
    private ActivityNewDiscoveryBinding binding;

    @Override
    public void bindLayout() {
        // Inflates into the inherited `contentContainer` and attaches the result to it, rather
        // than replacing the whole content view.
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_new_discovery, contentContainer, true);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Registered here and unregistered in `onDestroy`; the two `@Subscribe` methods below
        // receive nothing outside that window.
        EventBus.getDefault().register(this);
        binding.tabPager.setTabLayout(tabLayout);
        // The order of `addTab` calls fixes the indices: index 0 is new friends and index 1 is
        // contacts, as the page listener and the badge code assume.
        binding.tabPager.addTab(getString(R.string.new_friends), new FollowRequestListFragment());
        binding.tabPager.addTab(getString(R.string.contacts), new ContactsFragment());
        // Must follow both `addTab` calls so that the adapter sees both tabs.
        binding.tabPager.setupAdapter(getSupportFragmentManager());
        binding.tabPager.getViewPager().addOnPageChangeListener(
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Both `createTabView` and this listener look up the title through the id
                    // `iv_icon`, even though it is a TextView in the custom tab layout.
                    TextView textView = (TextView) tabLayout.getTabAt(position).getCustomView().findViewById(R.id.iv_icon);
                    if (textView != null) {
                        textView.setTextColor(Color.WHITE);
                    }
                    // Only two pages exist, so dimming the single other tab to `white_60` is
                    // enough to leave exactly one highlighted title.
                    if (position == 0) {
                        TextView textView1 = (TextView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.iv_icon);
                        if (textView1 != null) {
                            textView1.setTextColor(getResources().getColor(R.color.white_60));
                        }
                    } else if (position == 1) {
                        TextView textView1 = (TextView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.iv_icon);
                        if (textView1 != null) {
                            textView1.setTextColor(getResources().getColor(R.color.white_60));
                        }
                    }
                    if (position == 1) {
                        // Gets the contacts fragment at index 1 through the adapter's
                        // `instantiateItem`, then asks it to reload each time its page is shown.
                        ContactsFragment fragment = (ContactsFragment) binding.tabPager.getViewPager().getAdapter().instantiateItem(binding.tabPager.getViewPager(), 1);
                        if (fragment != null) {
                            fragment.refresh(ContactsActivity.this);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            }
        );

        // An optional extra picks the starting page; for example, `page_index` 1 opens on
        // contacts. The default 0 needs no move, because the pager already starts there.
        final int pageIndex = getIntent().getIntExtra("page_index", 0);
        if (pageIndex != 0) {
            // The page switch is posted 100 ms later rather than done at once, so it runs after
            // the current layout pass.
            binding.tabPager.getViewPager().postDelayed(new Runnable() {
                @Override
                public void run() {
                    binding.tabPager.getViewPager().setCurrentItem(pageIndex);
                }
            }, 100);
        }

        // Called after `setupAdapter` so the tabs exist; before that, the bounds check in
        // `createTabView` would return without doing anything.
        createTabView(0, getString(R.string.new_friends));
        createTabView(1, getString(R.string.contacts));
        GcmRegistrar.register(this, String.valueOf(UserSessionManager.getInstance(ContactsActivity.this).getUserId()));
        setTitle(R.string.new_friends);
    }

    /**
     * Replaces the tab's default view with `layout_tab_text_item` and colours its title to match
     * the initial selection (page 0). Only the contacts tab gets a starting badge value; the other
     * tab's numeric badge is left as the layout defines it.
     */
    private void createTabView(int position, String title) {
        // An out-of-range position returns quietly, so calling this before the tabs exist does
        // nothing.
        if (position < 0 || position >= tabLayout.getTabCount()) return;

        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab == null) return;

        View itemView = LayoutInflater.from(ContactsActivity.this).inflate(R.layout.layout_tab_text_item, tabLayout, false);
        final TextView textView = itemView.findViewById(R.id.iv_icon);
        textView.setText(title);
        if (position == 0) {
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setTextColor(getResources().getColor(R.color.white_60));
        }

        final ImageView dot = itemView.findViewById(R.id.iv_tab_dot);
        dot.setBackground(ThemeUtils.getDotDrawable(this));

        final TextView text_dot = itemView.findViewById(R.id.tv_tab_dot);
        text_dot.setBackground(createBadgeBackground());
        // The image dot starts hidden on every tab; the numeric badge is used instead.
        dot.setVisibility(View.GONE);
        PrefUtils.getUserInfo();

        if (position == 1) {
            // Unread contact entries for the signed-in user decide the badge: 0 hides it, 42 shows
            // "42", and 150 shows "99+".
            long count = ContactStatusHelper.countUnread(String.valueOf(UserSessionManager.getInstance(ContactsActivity.this).getUserId()));
            if (count > 0) {
                text_dot.setVisibility(View.VISIBLE);
                if (count < 100) {
                    text_dot.setText(String.valueOf(count));
                } else {
                    text_dot.setText("99+");
                }
            } else {
                text_dot.setVisibility(View.GONE);
            }
        }

        tab.setCustomView(itemView);
    }

    @Subscribe
    public void onEvent(ContactRelationEvent cre) {
        NewFriendTracker.track(cre.identityId);
        // Events about identities other than the one in `PrefUtils` are tracked but leave the
        // badges unchanged.
        if (cre.identityId.equals(PrefUtils.getUserInfo().getId())) {
            // Counts the entries newer than the event's `updateTime` and shows that number on the
            // contacts tab (index 1).
            long count = ContactStatusHelper.countSince(cre.identityId, cre.updateTime);
            updateTabBadge(count, 1);
        }
    }

    @Subscribe
    public void onEvent(ContactUpdateEvent cus) {
        NewFriendTracker.track(cus.identityId);
        if (cus.identityId.equals(PrefUtils.getUserInfo().getId())) {
            // The follow-request tab (index 0) shows the store's overall unread notification
            // count.
            long count = NotificationRecordStore.getUnreadCount();
            updateTabBadge(count, 0);
        }
    }

    public void updateTabBadge(final long count, final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = tabLayout.getTabAt(position).getCustomView();
                    if (view != null) {
                        final ImageView dot = view.findViewById(R.id.iv_tab_dot);
                        final TextView text_dot = view.findViewById(R.id.tv_tab_dot);

                        if (count > 0) {
                            dot.setVisibility(View.GONE);
                            text_dot.setVisibility(View.VISIBLE);

                            if (count > 99) {
                                text_dot.setText("99+");
                            } else {
                                text_dot.setText(count + "");
                            }
                        } else {
                            text_dot.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    ErrorReporter.report(ex, false);
                }

            }
        });
    }

    /**
     * Builds a solid shape in the theme colour with a 12 dp corner radius converted to pixels,
     * which gives the numeric badge its rounded background.
     */
    private GradientDrawable createBadgeBackground() {
        int color = ThemeUtils.getThemeColor(this);
        int radius = AppUtils.dpToPx(12.0F);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(color);
        backgroundDrawable.setCornerRadius(radius);

        return backgroundDrawable;
    }

    @Override
    protected void onDestroy() {
        // Unregistering before `super.onDestroy()` stops events from reaching an activity that is
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();

        NotificationRecordStore.release();
    }
}
