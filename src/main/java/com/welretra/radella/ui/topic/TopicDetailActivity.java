/*
 * Shows one topic, found by name, id or both, as a collapsing header, a favorite toggle in the
 * menu, two tabbed post lists and a button to publish a post quoting the topic. Route extras are
 * injected into topic and topicId, which the nested view model turns into a detail request. The
 * result comes back through detailData and drives bindDetail, which fills the header, builds or
 * refreshes the tabs and re-inflates the menu. Favorite toggles go through the same view model,
 * which keeps the current favorite flag. App bar scrolling switches the toolbar between a light
 * expanded look and a dark collapsed look that shows the topic title.
 */
package com.welretra.radella.ui.topic;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import app.event.FavoritesChangedEvent;
import app.event.PostsChangedEvent;
import app.locale.SingleLiveEvent;
import app.locale.ToastUtil;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.lib.util.SystemBarUtil;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.AnalyticsApiKt;
import com.sytavik.welretra.protocol.model.FavoritesTopicParam;
import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.sytavik.welretra.protocol.model.TopicDetail;
import com.sytavik.welretra.protocol.model.TopicDetailParam;
import com.welretra.radella.R;
import com.welretra.radella.common.LoginGuard;
import com.welretra.radella.util.DensityUtils;
import com.welretra.radella.ui.BaseViewModel;
import com.welretra.radella.ui.base.FabBehavior;
import com.welretra.radella.ui.base.FragmentTab;
import com.welretra.radella.ui.base.ListCallback;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;
import com.welretra.radella.ui.user.UserMainPostFragment;
import com.welretra.radella.widget.TabLayoutUtils;

import io.reactivex.BackpressureStrategy;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 话题详情
 */
@com.alibaba.android.arouter.facade.annotation.Route(path = "/topic/detail")
public class TopicDetailActivity extends LoginGuardActivity {
    /**
     * Values for toolbarMode: MODE_LIGHT goes with the white back arrow over the expanded header,
     * MODE_DARK with the dark arrow once the header is collapsed.
     */
    private final static int MODE_LIGHT = 0x01;
    private final static int MODE_DARK = 0x10;
    /**
     * Bit tested in titleMode; it shares its value with MODE_DARK but is only ever compared
     * against titleMode.
     */
    private final static int TITLE_VISIBLE_FLAG = 0x10;

    /**
     * May be empty when only an id was passed, in which case bindDetail fills it from the server's
     * topic name.
     */
    @com.alibaba.android.arouter.facade.annotation.Autowired
    public String topic;
    @com.alibaba.android.arouter.facade.annotation.Autowired
    public long topicId = 0;

    private FloatingActionButton floatButton;
    TabLayout tabLayout;
    ViewPager viewPager;
    private Toolbar toolbar;
    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    FragmentPagerAdapter pagerAdapter;
    private TextView topicView;
    private TextView userDescView;
    private TextView detailDescView;

    /**
     * titleMode 0 means no title is shown; initToolbar sets toolbarMode to MODE_LIGHT straight
     * away.
     */
    private int toolbarMode = 0;
    private int titleMode = 0;

    @Override
    protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before initViews, which reads topic to fill the header, and before
        // loadDetail, which sends topic and topicId.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_topic);

        initToolbar();
        initAppBar();
        initViews();
        initViewPager();
        initFloatButton();

        // A LOADING resource shows progress, an ERROR shows its message and leaves the screen, and
        // a SUCCESS with data logs the open and binds the detail together with the flag that says
        // whether the tabs should be touched.
        getViewModel().getDetailData().observe(this, resource -> {
            if (resource == null) return;
            if (resource.status == Status.LOADING) {
                showProgress();
            } else {
                hideProgress();
                if (resource.status == Status.ERROR) {
                    ToastUtil.showToast(this, resource.message);
                    super.onBackPressed();
                } else if (resource.status == Status.SUCCESS) {
                    if (resource.data != null) {
                        AnalyticsApiKt.topicOpen(this, resource.data.first.topicid);
                        bindDetail(resource.data.first, resource.data.second);
                    }
                }
            }
        });
        // Each event reloads with modified true, so a successful reload refreshes both tab pages.
        getViewModel().getFavoriteEvents().observe(this, postsChangedEvent -> loadDetail(true));

        getViewModel().getFavoriteData().observe(this, resource -> {
            if (resource == null) return;
            if (resource.status == Status.LOADING) {
                showProgress();
            } else {
                hideProgress();
                // The view model stores the new favorite flag before posting success, so the
                // re-inflated menu and the event below both see the new state.
                if (resource.status == Status.SUCCESS) {
                    supportInvalidateOptionsMenu();
                    // The event carries 1 when the topic is now a favorite and 16 when it is not.
                    EventBus.getDefault().post(new FavoritesChangedEvent(isFavoriteOn() ? 1 : 16, null));
                }
                // The server message is shown for both success and failure.
                ToastUtil.showToast(this, resource.message);
            }
        });

        // Passing true makes the first successful load create the pager.
        loadDetail(true);

        // Matches the expanded header the screen starts with; the offset listener switches it from
        // here on.
        setLightStatusBar(false);

    }

    private void initAppBar() {
        appBar = findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // The offset runs from 0 down to minus the total scroll range, so the sum is 0 only
            // when fully collapsed, e.g. a range of 400 with an offset of -400. Any other offset
            // counts as expanded, and the listener fires on every change.
            if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
                showCollapsedToolbar();
            } else {
                showExpandedToolbar();
            }
        });
    }

    private void initFloatButton() {
        floatButton = findViewById(R.id.float_button);
        floatButton.setCustomSize(DensityUtils.dimenToPx(floatButton.getContext(), R.dimen.fab_size));
        floatButton.setOnClickListener(view -> onFloatButtonClick());
    }

    private void initViews() {
        topicView = findViewById(R.id.topic);
        userDescView = findViewById(R.id.user_desc);
        // Stays hidden until bindDetail; onCreateOptionsMenu uses its visibility to tell whether
        // the detail has loaded.
        userDescView.setVisibility(View.GONE);

        detailDescView = findViewById(R.id.detail_desc);

        // With only an id, the name is unknown here and the header stays empty until bindDetail.
        if (!TextUtils.isEmpty(topic)) {
            topicView.setText(getString(R.string.topic_fmt, topic));
        }
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        SystemBarUtil.setStatusBarMargin(this, toolbar);
        setSupportActionBar(toolbar);
        // The title starts blank and showCollapsedToolbar writes it only while collapsed; the
        // collapsing layout's own title is disabled below, so only the action bar title is used.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_white_nav_back);
        // The white arrow and MODE_LIGHT pair up for the expanded header the screen opens with.
        toolbarMode = MODE_LIGHT;
        getSupportActionBar().setBackgroundDrawable(null);

        collapsingToolbar = findViewById(R.id.toolbar_layout);
        collapsingToolbar.setTitleEnabled(false);
    }

    // 检查是否已收藏
    private boolean isFavoriteOn() {
        // A logged-out user is reported as not favoriting, whatever flag the view model holds from
        // the last load.
        if (!LoginGuard.isLoggedIn(this)) {
            return false;
        }
        return getViewModel().isFavorite();
    }

    private void setupViewPager() {
        // The first call builds the adapter and tabs. Later calls only refresh the two existing
        // pages, so the adapter is created once per activity instance.
        if (pagerAdapter == null) {
            pagerAdapter = new TopicPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(1);
            TabLayoutUtils.applyStyle(tabLayout);
            tabLayout.setupWithViewPager(viewPager);

           tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    FabBehavior.restoreFab(floatButton);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Tapping the current tab again reloads that page's list.
                    refreshPage(tab.getPosition());
                }
            });
        } else {
            refreshTabs();
        }
    }

    private void onFloatButtonClick() {
        // When runIfLoggedIn returns false, nothing is published.
        if (!LoginGuard.runIfLoggedIn(floatButton, null)) return;

        // The quote uses the current topic, which bindDetail may have filled from the server.
        PublishPostActivity.start(this,new QuoteInfo(topic, topicId));
    }

    private void refreshTabs() {
        // Positions 0 and 1 are the two tabs the adapter builds: hot first, then new.
        refreshPage(0);
        refreshPage(1);
    }

    private void loadDetail(boolean modified) {
        // setParams must come first, because the view model builds the request from the stored
        // name and id. modified travels back with the result and decides whether bindDetail
        // touches the tabs.
        getViewModel().setParams(topic, topicId).loadDetail(modified);
    }

    private void refreshPage(int position) {
        // instantiateItem returns the fragment the adapter already holds for that position, or
        // creates it; the fragment is cast to ListCallback. Any exception is printed and ignored.
        try {
            ((ListCallback) viewPager.getAdapter().instantiateItem(viewPager, position)).onReachedEnd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The favorite menu appears only after bindDetail has made the count visible, that is,
        // after a successful load; before that the default menu is used.
        if (userDescView.getVisibility() == View.VISIBLE) {
            boolean on = isFavoriteOn();

            // Four menus cover a light or dark toolbar with the favorite off or on. Mode switches
            // and favorite results call supportInvalidateOptionsMenu, so this runs again with the
            // matching menu.
            if (toolbarMode == MODE_LIGHT) {
                getMenuInflater().inflate(!on ? R.menu.menu_favorites_main_white : R.menu.menu_favorites_main_white_inverse, menu);
            } else {
                getMenuInflater().inflate(!on ? R.menu.menu_favorites_main : R.menu.menu_favorites_main_inverse, menu);
            }
            return true;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_favorites) {
            // A false result means the user is not logged in; the click is still consumed.
            if (!LoginGuard.runIfLoggedIn(toolbar, null)) {
                return true;
            }

            // Requests the opposite of what isFavoriteOn reports; the menu changes only when the
            // favoriteData result arrives.
            getViewModel().setFavorite(!isFavoriteOn());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostSuccess(PostsChangedEvent event) {
        event.getFlags();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts as back.
        super.onBackPressed();
        return true;
    }

    @Override
    public void onLogin() {
        super.onLogin();
        // Reloads with modified false, so the header, favorite flag and menu are updated while the
        // tabs are left as they are.
        loadDetail(false);
    }

    private void clearTitle() {
        // Resetting to 0 lets a later collapse set the title again.
        titleMode = 0;
        getSupportActionBar().setTitle("");
    }

    private void bindDetail(TopicDetail detail, boolean modified) {
        userDescView.setVisibility(View.VISIBLE);
        userDescView.setText(getString(R.string.topic_count_fmt, detail.partakecount));

        // The server's name is used only when the screen was opened without one. From then on it
        // feeds the header, the collapsed title, the publish quote and new tab fragments.
        if (TextUtils.isEmpty(topic) && !TextUtils.isEmpty(detail.topicname)) {
            topic = detail.topicname;

            topicView.setText(getString(R.string.topic_fmt, topic));
        }

        if (detail.topicdescription != null && !detail.topicdescription.isEmpty()) {
            // The description gets 10 dp side padding and 15 dp top and bottom. The view and its
            // divider are shown only for a non-empty description and are otherwise left as they
            // were.
            int paddingTop = DensityUtils.dpToPx(this, 15.0F);
            int padding = DensityUtils.dpToPx(this, 10.0F);
            detailDescView.setPadding(padding, paddingTop, padding, paddingTop);
            detailDescView.setText(detail.topicdescription);
            detailDescView.setVisibility(View.VISIBLE);

            findViewById(R.id.desc_split).setVisibility(View.VISIBLE);
        }

        // Runs after topic is filled, so newly created tab fragments receive the name.
        if (modified) {
            setupViewPager();
        }

        // Re-inflates the menu now that the count is visible and the favorite flag is known.
        supportInvalidateOptionsMenu();
    }

    public static void open(String topic,long topicId) {
        // Nothing is opened when there is neither a name nor an id; the extra keys match the ones
        // the injector reads.
        if (TextUtils.isEmpty(topic) && topicId == 0) return;

        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/topic/detail")
                .withString("topic", topic).withLong("topicId",topicId).navigation();
    }

    private void showCollapsedToolbar() {
        // The arrow and menu change only when the mode actually switches, not on every offset
        // callback.
        if (toolbarMode != MODE_DARK) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_nav_back);
            toolbarMode = MODE_DARK;
            supportInvalidateOptionsMenu();
        }

        // flags is TITLE_VISIBLE_FLAG when a name exists, else 0. The title is rewritten only when
        // this differs from titleMode, so a name filled in later by bindDetail appears on the next
        // offset change while collapsed.
        int flags = TextUtils.isEmpty(topic) ? 0 : TITLE_VISIBLE_FLAG;
        if (titleMode != flags) {
            titleMode = flags;
            if ((titleMode & TITLE_VISIBLE_FLAG) != 0) {
                getSupportActionBar().setTitle(getString(R.string.topic_fmt, topic));
            } else {
                getSupportActionBar().setTitle("");
            }
        }
        setLightStatusBar(true);
    }

    private void showExpandedToolbar() {

        if (toolbarMode != MODE_LIGHT) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_white_nav_back);
            toolbarMode = MODE_LIGHT;
            supportInvalidateOptionsMenu();
        }

        if (titleMode != 0) {
            clearTitle();
        }
        setLightStatusBar(false);
    }

    private TopicDetailViewModel getViewModel() {
        // Returns the same view model instance for this activity on every call and across
        // configuration changes, so the favorite flag and parameters persist between calls.
        return ViewModelProviders.of(this).get(TopicDetailViewModel.class);
    }

    private class TopicPagerAdapter extends FragmentPagerAdapter {
        /**
         * Tab definitions in display order; position 0 is hot and position 1 is new, matching
         * refreshTabs.
         */
        private List<FragmentTab> fragmentTabs = new ArrayList<>(2);

        TopicPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentTabs.add(new FragmentTab() {
                @Override
                public Fragment getFragment() {
                    // Order types 4 here and 3 for the next tab are passed unchanged to the
                    // fragment factory.
                    return createFragment(4);
                }

                @Override
                public int getTitleResId() {
                    return R.string.title_topic_hot;
                }
            });

            fragmentTabs.add(new FragmentTab() {
                @Override
                public Fragment getFragment() {
                    return createFragment(3);
                }

                @Override
                public int getTitleResId() {
                    return R.string.title_topic_new;
                }
            });
        }


        private Fragment createFragment(int ordertype) {
            // Reads topic and topicId at the moment the fragment is created, not when the adapter
            // is built.
            return UserMainPostFragment.newCategoryFragment(ordertype, topic, topicId);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentTabs.get(position).getFragment();
        }

        @androidx.annotation.NonNull
        @Override
        public CharSequence getPageTitle(int position) {
            return getString(fragmentTabs.get(position).getTitleResId());
        }

        @Override
        public int getCount() {
            return fragmentTabs.size();
        }
    }

    /**
     * Holds the request parameters and the last known favorite flag. It runs the detail and
     * favorite requests on the io scheduler and maps results there, which is why results are
     * delivered with postValue.
     */
    public static class TopicDetailViewModel extends BaseViewModel {
        private MutableLiveData<Resource<Pair<TopicDetail, Boolean>>> detailData = new SingleLiveEvent<>();
        private MutableLiveData<Resource<Boolean>> favoriteData = new SingleLiveEvent<>();
        private String topicName;
        private long topicId;
        /**
         * Re-emits every event from favoriteEventSource; the source is exposed so that other code
         * can push events that make the activity reload.
         */
        private MediatorLiveData<PostsChangedEvent> favoriteEvents = new MediatorLiveData<>();
        private MutableLiveData<PostsChangedEvent> favoriteEventSource = new SingleLiveEvent<>();
        /**
         * Set by each successful detail load and each successful favorite change.
         */
        private boolean favorite = false;

        public MutableLiveData<PostsChangedEvent> getFavoriteEventSource() {
            return favoriteEventSource;
        }

        public LiveData<PostsChangedEvent> getFavoriteEvents() {
            return favoriteEvents;
        }

        public TopicDetailViewModel(@androidx.annotation.NonNull Application application) {
            super(application);
            this.favoriteEvents.addSource(this.favoriteEventSource, postsChangedEvent -> {
                this.favoriteEvents.setValue(postsChangedEvent);
            });
        }

        LiveData<Resource<Pair<TopicDetail, Boolean>>> getDetailData() {
            return detailData;
        }

        public LiveData<Resource<Boolean>> getFavoriteData() {
            return favoriteData;
        }

        public boolean isFavorite() {
            return favorite;
        }

        /**
         * Returns this so the call can be chained straight into loadDetail.
         */
        TopicDetailViewModel setParams(String topic, long topicId) {
            this.topicName = topic;
            this.topicId = topicId;
            return this;
        }

        void setFavorite(boolean favorite) {
            FavoritesTopicParam param = new FavoritesTopicParam();
            param.topicname = topicName;
            param.topicid = topicId;
            // type is 1 to add the favorite and -1 to remove it.
            param.type = favorite ? 1 : -1;

            addDisposable(getRemoteService().favoriteTopic(param).compose(resultTransformer()).toFlowable(BackpressureStrategy.LATEST)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(resultResource -> {
                        // favorite is updated before the result is posted, so the observer reads
                        // the new value. On failure the flag is kept and the result carries null
                        // data.
                        if (resultResource.status == Status.SUCCESS) {
                            this.favorite = favorite;
                            return Resource.<Boolean>copyWith(resultResource, favorite);
                        } else {
                            return Resource.<Boolean>copyWith(resultResource, null);
                        }
                    })
                    .subscribe(booleanResource -> favoriteData.postValue(booleanResource))
            );
        }

        /**
         * updated is carried unchanged as the pair's second value, so the activity knows whether
         * to touch the tabs.
         */
        void loadDetail(Boolean updated) {

            TopicDetailParam param = new TopicDetailParam();
            param.topicname = topicName;
            param.topicid = topicId;

            addDisposable(getRemoteService().fetchTopicDetail(param).compose(resultTransformer())
                    .toFlowable(BackpressureStrategy.LATEST)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(topicDetailResource -> {
                        // Only a successful result with data updates favorite and wraps the
                        // detail. Any other status, or success with null data, passes on with null
                        // data, which the activity shows as an error or ignores.
                        if (topicDetailResource.status == Status.SUCCESS && topicDetailResource.data != null) {
                            favorite = topicDetailResource.data.isfavorite;
                            return Resource.<Pair<TopicDetail, Boolean>>copyWith(topicDetailResource,
                                    Pair.create(topicDetailResource.data, updated));
                        }
                        return Resource.<Pair<TopicDetail, Boolean>>copyWith(topicDetailResource, null);
                    }).subscribe(data -> detailData.postValue(data))
            );
        }
    }
}
