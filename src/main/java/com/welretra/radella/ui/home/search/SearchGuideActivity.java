/*
 * The search landing screen: a tappable search field opens the search page, and a single
 * search-guide request fills the list with label header rows followed by feed rows. createAdapter
 * allocates the labels list it shares with SearchGuideAdapter, so the request callback adds to
 * that same list and the adapter sees the new labels. A label picked in the adapter comes back
 * through openSearchResult. Refresh and load-more are turned off, and loadPage and onRefreshData
 * do nothing.
 */
package com.welretra.radella.ui.home.search;

import android.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.welretra.radella.R;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.base.BaseFeedListActivity;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.HomeModel.item.HeaderViewModel;
import com.welretra.radella.model.HomeModel.item.FeedItem;
import com.welretra.radella.model.HomeModel.item.ImageFeedItem;
import com.welretra.radella.model.HomeModel.item.ImageFeedItem2;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.Feeds;
import com.welretra.radella.model.bean.ImageBean;
import com.welretra.radella.model.bean.LabelsBean;
import com.welretra.radella.model.bean.OperationActivitiesBean;
import com.welretra.radella.model.bean.SearchGuideBean;

import java.util.ArrayList;
import java.util.List;

public class SearchGuideActivity extends BaseFeedListActivity implements SearchGuideAdapter.Listener {


    /**
     * Stays null until createAdapter runs, so the request callback depends on createAdapter having
     * been called first.
     */
    private ArrayList<LabelsBean.Labels> labels = null;
    private ArrayList<OperationActivitiesBean.OperationActivities> operationActivities;

    @Override
    protected void setLayout() {
        DataBindingUtil.setContentView(this, R.layout.activity_search_guide);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        super.initData();
        // The toolbar may be absent from this layout, so the back icon is only set when one
        // exists.
        if (toolbar != null){
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        }
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchPage();
            }
        });
        // Pull-to-refresh and load-more are both disabled because the guide is requested only
        // once, here.
        swipeRefreshLayout.setEnabled(false);
        loadMoreEnabled = false;
        setTitle(R.string.search);

        // The request is keyed by the current user's id, converted to a string.
        ApiService2.getInstance()
                .getSearchGuide(String.valueOf(UserSessionManager.getInstance(this).getUserId()))
                .enqueue(new ApiCallback<SearchGuideBean>() {
                    @Override
                    public void onSuccess(SearchGuideBean knowledge) {
                        if (knowledge.getLabels() != null) {
                            List<LabelsBean.LabelsWithLanguage> labelItems = knowledge.getLabels();
                            for (int i = 0; i < labelItems.size(); i++) {
                                // Each label takes its display name from the text of its wrapper
                                // before it is added to the shared list.
                                labelItems.get(i).getLabel().setName(labelItems.get(i).getText());
                                labels.add(labelItems.get(i).getLabel());
                            }
                        }
                        // items is cleared so the header and feed rows are rebuilt from scratch.
                        items.clear();

                        // one header row per pair of labels
                        for (int i = 0; i < labels.size() / 2 + labels.size() % 2; i++) {
                            items.add(new HeaderViewModel());
                        }
                        // One more header follows the label rows, so 5 labels give 5/2 + 5%2 = 3
                        // rows plus 1, or 4 headers before the first feed row.
                        items.add(new HeaderViewModel());

                        List<Feeds.FeedsItem> feeds = knowledge.getPosts();

                        appendFeeds(feeds, items);
                        // The whole list has been replaced, so the adapter is told to redraw
                        // everything.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String error) {
                        // On failure the error is shown and the empty view explains an unstable
                        // connection, because no rows were built.
                        SearchGuideActivity.this.showError(error);

                        SearchGuideActivity.this.setEmptyText(R.string.your_internet_connection_is_unstable);
                        SearchGuideActivity.this.showEmptyView(true);
                    }
                });

    }

    @Override
    public void onRefreshData() {

    }

    @Override
    protected void initRecyclerView() {
        setupDefaultLayoutManager();
    }


    /**
     * Chooses a row type for each feed from its first video. A post with no videos becomes a
     * FeedItem, a first video of type "1" an ImageFeedItem2, and any other type an ImageFeedItem.
     * For a forwarded post, the forwarded post's videos decide. A null or empty list adds nothing
     * and returns false.
     */
    public boolean appendFeeds(List<Feeds.FeedsItem> embeddedFeeds, ArrayList<com.waynell.videolist.a.b.a_2> feeds) {
        boolean result = embeddedFeeds != null && embeddedFeeds.size() > 0;
        if (result) {
            ArrayList<ImageBean> videos;
            for (int i = 0; i < embeddedFeeds.size(); i++) {
                if (embeddedFeeds.get(i).getPost().getForwardedPost() == null) {
                    videos = embeddedFeeds.get(i).getPost().getVideos();
                } else {
                    videos = embeddedFeeds.get(i).getPost().getForwardedPost().getVideos();
                }
                if (videos != null && videos.size() > 0) {
                    // The literal goes first so a null type gives no exception and falls to
                    // ImageFeedItem.
                    if (!"1".equals(videos.get(0).getType())) {
                        feeds.add(new ImageFeedItem(embeddedFeeds.get(i)));
                    } else {
                        feeds.add(new ImageFeedItem2(embeddedFeeds.get(i)));
                    }
                } else {
                    feeds.add(new FeedItem(embeddedFeeds.get(i)));
                }

            }
        }
        return result;
    }


    private void openSearchPage() {
        SearchSearchActivity.start(this);
        // Zero animations make the search page appear without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        labels = new ArrayList<>();
        operationActivities = new ArrayList<>();
        // items and labels go to the adapter by reference, so later changes only need a notify
        // call, and the activity serves as its listener.
        return new SearchGuideAdapter(items, this, labels, this, this);
    }

    @Override
    protected void loadPage(int page) {

    }

    @Override
    public void openSearchResult(String searchTitle) {
        SearchResultActivity.startSearchResult(this, searchTitle);
    }
}
