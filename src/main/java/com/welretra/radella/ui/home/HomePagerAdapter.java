/*
 * Supplies the four home pages to a FragmentPagerAdapter and keeps one cached instance per page
 * type. The constructor first adopts matching fragments the FragmentManager already holds, so
 * getItem returns those instead of new ones; getItem creates the rest lazily. With reversed set,
 * each position is mirrored before lookup, and scrollPageToTop uses the same lookup to refresh a
 * page.
 */
package com.welretra.radella.ui.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sytavik.welretra.lib.ui.BaseEventFragment;

import java.util.Collections;
import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter {
    private ChatRoomTabFragment messageTab;
    private ChatTabFragment contactsTab;
    private HomeTabFragment homeTab;
    private MineFragment profileTab;
    /**
     * When true, position p maps to page 3 - p, so position 0 gives the profile page and position
     * 3 gives the message page.
     */
    private boolean reversed = false;

    /**
     * Get the number of views available.
     */
    @Override
    public int getCount() {
        // Four matches the cases 0 to 3 in getItem, and the reversed mapping 3 - position depends
        // on this count.
        return 4;
    }

    /**
     * Constructor of {@link HomePagerAdapter}.
     */
    public HomePagerAdapter(FragmentManager fm, boolean reversed) {
        super(fm);
        this.reversed = reversed;
        // Fragments the manager already holds, for example after recreation, are adopted so the
        // fields point at the instances in use; a null list is treated as empty.
        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments == null ? Collections.<Fragment>emptyList() : fragments) {
            if (fragment instanceof ChatRoomTabFragment) {
                messageTab = (ChatRoomTabFragment) fragment;
            } else if (fragment instanceof ChatTabFragment) {
                contactsTab = (ChatTabFragment) fragment;
            } else if (fragment instanceof HomeTabFragment) {
                homeTab = (HomeTabFragment) fragment;
            } else if (fragment instanceof MineFragment) {
                profileTab = (MineFragment) fragment;
            }
        }
    }

    /**
     * Instantiate a fragment for the given page(position).
     *
     * @param position Position.
     */
    @Override
    public Fragment getItem(int position) {
        if (reversed) {
            // Example: with reversed set, position 1 becomes 2 and returns the home tab.
            position = 3 - position;
        }
        switch (position) {
            case 0:
                // Each page is created once and cached in its field, so repeated calls return the
                // same instance.
                if (messageTab == null) {
                    messageTab = new ChatRoomTabFragment();
                }
                return messageTab;
            case 1:
                if (contactsTab == null) {
                    contactsTab = ChatTabFragment.newInstance(1, "Page # 2");
                }
                return contactsTab;
            case 2:
                if (homeTab == null) {
                    homeTab = HomeTabFragment.newInstance(2, "Page # 3");
                }
                return homeTab;
            case 3:
                if (profileTab == null) {
                    profileTab = MineFragment.newInstance(3, "Page # 4");
                }
                return profileTab;
        }
        // Positions outside 0 to 3 after mapping yield null.
        return null;
    }

    public void scrollPageToTop(int position) {
        // This uses the same reversed mapping as getItem, and creates the fragment if it does not exist
        // yet.
        Fragment fragment = getItem(position);
        if (fragment instanceof BaseEventFragment) {
            ((BaseEventFragment) fragment).refreshPage();
        }
    }
}
