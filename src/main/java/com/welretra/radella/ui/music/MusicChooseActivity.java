/*
 * Hosts a tabbed music picker at the route /music/choose. onCreate builds three lazily created tab
 * fragments through createTabProviders and hands them to a FragmentPagerAdapter on a ViewPager
 * linked to a TabLayout. It then replaces each tab's label with a styled TextView. Other screens
 * enter through openChooser, which asks ImagePermissions for the getCameraPermissions set and,
 * only if it is granted, starts this screen for a result with REQUEST_CODE_CHOOSE_MUSIC. tabTitles
 * is shared between createTabProviders and the tab loop, so the providers must be built before
 * that loop runs.
 */
package com.welretra.radella.ui.music;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.welretra.radella.R;
import com.welretra.radella.common.ValueProvider;
import com.welretra.radella.im.utils.ImagePermissions;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.util.DensityUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

@com.alibaba.android.arouter.facade.annotation.Route(path = "/music/choose")
public class MusicChooseActivity extends ToolbarActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Kept so the tab loop can read the page count; its pages come from the providers list
     * captured in onCreate.
     */
    FragmentPagerAdapter pagerAdapter;

    /**
     * Filled by createTabProviders in the same order as the providers; the tab loop in onCreate
     * indexes it by adapter position, so both lists must stay the same length.
     */
    private List<String> tabTitles = new ArrayList<>();

    // Builds one lazily created fragment per tab and fills tabTitles in the same order.
    private List<ValueProvider<BaseEventFragment>> createTabProviders() {
        // Cleared first so that a second call cannot leave stale titles that no longer line up
        // with the new providers list.
        tabTitles.clear();
        List<ValueProvider<BaseEventFragment>> list = new ArrayList<>();
        // Each provider caches its fragment after the first getValue, so the adapter receives the
        // same instance every time it asks for that position.
        list.add(new ValueProvider<BaseEventFragment>() {

            MusicOriginalFragment fragment;

            @Override
            public BaseEventFragment getValue() {
                if (fragment == null) {
                    fragment = MusicOriginalFragment.newInstance();
                }
                return fragment;
            }
        });
        tabTitles.add(getString(R.string.music_choose_original));
        list.add(new ValueProvider<BaseEventFragment>() {

            FavoriteMusicFragment fragment;

            @Override
            public BaseEventFragment getValue() {
                if (fragment == null) {
                    fragment = FavoriteMusicFragment.newInstance();
                }
                return fragment;
            }
        });
        tabTitles.add(getString(R.string.music_choose_favorite));
        list.add(new ValueProvider<BaseEventFragment>() {

            OriginalMusicFragment fragment;

            @Override
            public BaseEventFragment getValue() {
                if (fragment == null) {
                    fragment = OriginalMusicFragment.newInstance();
                }
                return fragment;
            }
        });
        tabTitles.add(getString(R.string.music_choose_local));
        return list;
    }

    /**
     * Navigation happens only inside the subscriber, so nothing opens until the permission result
     * arrives, and a denial shows need_permission as a long toast instead. The activity argument
     * hosts the permission request and is also the caller that receives the result for
     * REQUEST_CODE_CHOOSE_MUSIC.
     */
    public static void openChooser(final androidx.fragment.app.FragmentActivity activity) {
        // request permission
        ImagePermissions.requestPermission(activity, ImagePermissions.getCameraPermissions()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    com.alibaba.android.arouter.launcher.ARouter.getInstance()
                            .build("/music/choose")
                            .navigation(activity, REQUEST_CODE_CHOOSE_MUSIC);
                } else {
                    // permission denied
                    Toast.makeText(activity, R.string.need_permission, Toast.LENGTH_LONG).show();
                }
            }
        }, new Consumer<Throwable>() {
            // A failed permission request ends here with no navigation and no message.
            @Override
            public void accept(Throwable throwable) {
            }
        });
    }

    /**
     * Request code passed to navigation in openChooser; the calling activity matches it when the
     * chosen result comes back.
     */
    public static final int REQUEST_CODE_CHOOSE_MUSIC = 5000;

    public static final int REQUEST_CODE_PICK_MUSIC = 5001;

    public static final String MUSIC_DOWNLOAD_KEY = "music_download";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate so that any route extras are in place before the layout
        // and tabs are built.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);

        setContentView(R.layout.activity_music_choose_tab);
        setTitle(R.string.music_choose_activity_title);

        setupToolbar(findViewById(R.id.toolbar));

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);

        // Linking before the adapter is set works because TabLayout watches the ViewPager for
        // adapter changes and rebuilds its tabs when setAdapter runs below. That is why
        // getTabAt(i) has tabs to return in the loop.
        tabLayout.setupWithViewPager(viewPager);

        final List<ValueProvider<BaseEventFragment>> providers = createTabProviders();

        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public BaseEventFragment getItem(int position) {
                // Delegates to the caching provider, so the pager never gets two different
                // fragments for one position.
                return providers.get(position).getValue();
            }

            @Override
            public int getCount() {
                return providers.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);

        // With a limit of 2 and three pages, each tab's fragment stays attached once it is
        // created, whichever tab is showing; for example, from page 0 both pages 1 and 2 are
        // within reach.
        viewPager.setOffscreenPageLimit(2);

        // Runs after setAdapter so the tabs exist. tabTitles.get(i) relies on createTabProviders
        // having added exactly one title per provider.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TextView textView = createTabView(tabTitles.get(i));
            tabLayout.getTabAt(i).setCustomView(textView);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The dimension is converted to pixels and applied with COMPLEX_UNIT_PX so it is not scaled a
     * second time. The color state list lets the label's color follow the view's state, such as
     * selection.
     */
    private TextView createTabView(String title) {
        TextView textView = new TextView(this);
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DensityUtils.dimenToPx(this, R.dimen.music_choose_tab_text_size));
        textView.setTextColor(ContextCompat.getColorStateList(this, R.color.tab_text_color));
        return textView;
    }
}
