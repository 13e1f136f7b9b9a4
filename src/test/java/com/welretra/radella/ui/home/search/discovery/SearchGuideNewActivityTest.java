package com.welretra.radella.ui.home.search.discovery;


import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.welretra.radella.R;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.ui.home.search.SearchSearchActivity;
import com.welretra.radella.ui.home.search.SearchTests;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The search tabs: one tab per label of the search guide after the fixed ones; the search bar opens the search page. */
@RunWith(ImAppRunner.class)
public class SearchGuideNewActivityTest {

    @Test
    public void showsTheGuidesLabelTabs() {
        FeedTestSupport.signIn();
        SearchTests.label("Lighthouses", null);

        SearchGuideNewActivity guide = Robolectric.buildActivity(SearchGuideNewActivity.class).setup().get();
        TabLayout tabs = guide.findViewById(R.id.tab_layout);
        FeedTestSupport.waitFor(() -> SearchTests.find(tabs, "Lighthouses") != null);

        guide.findViewById(R.id.tv_search).performClick();
        FeedTestSupport.startedActivity(SearchSearchActivity.class);
    }
}
