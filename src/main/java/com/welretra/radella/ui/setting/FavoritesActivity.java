/*
 * Shows the user's favorites in three swipeable tabs (posts, topics and music), opened through the
 * "/user/favorites" route. A FragmentPagerAdapter builds each page from a FragmentTab entry. The
 * tab listener asks the pager for the live fragment: leaving the music tab makes it reload, and
 * reselecting any tab calls onReachedEnd on fragments that implement ListCallback.
 */
package com.welretra.radella.ui.setting;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.welretra.radella.R;
import com.welretra.radella.ui.base.FragmentTab;
import com.welretra.radella.ui.base.ListCallback;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.music.FavoriteMusicFragment;
import com.welretra.radella.ui.topic.RecommendTopicFragment;
import com.welretra.radella.ui.user.UserMainPostFragment;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/user/favorites")
public class FavoritesActivity extends ToolbarActivity {


    FragmentPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;

    public static void launch() {
        ARouter.getInstance().build("/user/favorites").navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_message);

        setupTitledToolbar(findViewById(R.id.toolbar), getString(R.string.title_favorites_post));

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        // The tabs are linked before the adapter exists. setupWithViewPager watches for adapter
        // changes, so the tabs fill in once setAdapter runs below.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Index 2 is the music tab, the third entry added to tabs, so reordering the tabs
                // changes which page reloads here.
                if (tab.getPosition() == 2) {
                    try {
                        // On a FragmentPagerAdapter, instantiateItem returns the fragment the
                        // fragment manager already holds when there is one, so this reaches the
                        // live page rather than a new copy. Exceptions are only printed.
                        Object fragment = viewPager.getAdapter().instantiateItem(viewPager, tab.getPosition());
                        if (fragment instanceof FavoriteMusicFragment) {
                            ((FavoriteMusicFragment) fragment).reloadMusic();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                try {
                    Object fragment = viewPager.getAdapter().instantiateItem(viewPager, tab.getPosition());
                    // Reselection is passed on only to pages that implement ListCallback; other
                    // pages ignore it.
                    if (fragment instanceof ListCallback) {
                        ((ListCallback) fragment).onReachedEnd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            // The order of the adds below sets each tab's index: posts 0, topics 1, music 2.
            private List<FragmentTab> tabs = new ArrayList<>(3);


            {
                tabs.add(new FragmentTab() {
                    @Override
                    public Fragment getFragment() {
                        return UserMainPostFragment.newFavoritesFragment();
                    }

                    @Override
                    public int getTitleResId() {
                        return R.string.title_search_result_post;
                    }
                });
                tabs.add(new FragmentTab() {
                    @Override
                    public Fragment getFragment() {
                        return new RecommendTopicFragment();
                    }

                    @Override
                    public int getTitleResId() {
                        return R.string.title_topic;
                    }
                });
                tabs.add(new FragmentTab() {
                    @Override
                    public Fragment getFragment() {
                        return FavoriteMusicFragment.newInstance();
                    }

                    @Override
                    public int getTitleResId() {
                        return R.string.title_music;
                    }
                });
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public Fragment getItem(int i) {
                // Returns a new fragment on each call; FragmentPagerAdapter calls getItem only
                // when the fragment manager has no fragment for that page yet.
                return tabs.get(i).getFragment();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(tabs.get(position).getTitleResId());
            }
        };


        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both neighbours of the current page alive, so with three tabs every
        // page stays created.
        viewPager.setOffscreenPageLimit(2);
    }
}
