/*
 * Checks that TabView keeps the tabs and pages it is given in step. After setupAdapter, each added
 * title becomes a tab and each fragment a ViewPager page, and selecting a tab moves the pager to
 * that page.
 */
package com.welretra.radella.widget;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.welretra.radella.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabViewTest {

    @Test
    public void eachAddedPageGetsATabWithItsTitle() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the activity before setup, so it is in place when onCreate runs.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        TabView tabs = new TabView(activity, null);
        activity.setContentView(tabs);

        tabs.addTab("Users", new Fragment());
        tabs.addTab("Groups", new Fragment());
        // setupAdapter is called after the addTab calls and is handed the activity's fragment
        // manager to host the pages.
        tabs.setupAdapter(activity.getSupportFragmentManager());

        assertEquals(2, tabs.getTabLayout().getTabCount());
        assertEquals("Groups", tabs.getTabLayout().getTabAt(1).getText().toString());
        assertEquals(2, tabs.getViewPager().getAdapter().getCount());
        tabs.getTabLayout().getTabAt(1).select();
        assertEquals(1, tabs.getViewPager().getCurrentItem());
    }
}
