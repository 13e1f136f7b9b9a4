/*
 * Shows a swipeable full-screen pager of posts, one PostBrowserFragment per page. The start method
 * parks the data source, position and content in static fields and passes exclusion lists and flag
 * bits as intent extras. onCreate consumes both through setupFromPending, builds a
 * PostBrowserController and attaches an adapter that reads from it. Page selection, scroll idle
 * and resume feed a debounced handler task that updates the current fragment's visibility, and
 * finishing asks the controller to load the last shown index before releasing it. Orientation
 * changes and chrome toggles are forwarded to the current fragment.
 */
package com.welretra.radella.ui.post;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.protocol.model.PostContent;
import com.welretra.radella.R;
import com.welretra.radella.player.VideoPlaybackTracker.PlaybackOwnership;
import com.welretra.radella.ui.BaseViewModel;
import com.welretra.radella.widget.OverScrollViewPager;
import com.welretra.radella.widget.OverscrollPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PostBrowserActivity extends LoginGuardActivity implements PostBrowserController.PostPagerListener, PostBrowserState {
    private static final String TOPIC_KEY = "k_topic";
    private static final String USER_KEY = "k_user";
    private static final String MUSIC_KEY = "k_music";

    private static final String FLAG_KEY = "k_flag";

    /**
     * Handed to fragments through getPlaybackOwnership; onDestroy requests playback again with its
     * own owner priority.
     */
    private PlaybackOwnership playbackOwnership = new PlaybackOwnership();
    /**
     * These empty lists stay in place when the intent carries no extras; otherwise
     * setupFromPending replaces them with the extras or with immutable empty lists.
     */
    private List<String> topics = new ArrayList<>(1);
    private List<Long> users = new ArrayList<>(1);
    private List<Long> musics = new ArrayList<>(1);

    /**
     * Bit set read by isHideAllowed, isFavoriteDisabled and isReportAllowed, and filled from the
     * intent in setupFromPending.
     */
    private int flags = 0;

    @Override
    public boolean isHideAllowed() {
        return (flags & FLAG_ALLOW_HIDE) != 0;
    }

    @Override
    public List<Long> getExcludedMusicIds() {
        return musics;
    }

    public static class BrowserViewModel extends BaseViewModel {

        public BrowserViewModel(@NonNull Application application) {
            super(application);
        }
    }

    private BrowserViewModel getViewModel() {
        return ViewModelProviders.of(this).get(BrowserViewModel.class);
    }

    /**
     * Null until setupFromPending succeeds.
     */
    private PostBrowserController browserPresenter;

    /**
     * Static hand-off from start() to the next instance. It is consumed and cleared in
     * setupFromPending.
     */
    public static PostDataSource pendingPresenter;
    public static int pendingPosition;
    public static PostContent pendingContent;
    public static int pendingCurrentIndex;
    /**
     * Start position kept for one visibility update: notifyFragmentVisibility passes true as its
     * second flag only while the current item still equals it, then sets it to -1 so later updates
     * pass false.
     */
    private int pendingPageIndex = -1;

    /**
     * Returns false when start() left no data source. Otherwise it builds the controller and
     * resets all four static slots, so a later launch without start() finds nothing to reuse.
     */
    private boolean setupFromPending() {
        if (pendingPresenter == null) {
            return false;
        }
        pendingPageIndex = pendingPosition;
        browserPresenter = new PostBrowserController(this, pendingPresenter, pendingPosition, pendingContent, pendingCurrentIndex);
        pendingPresenter = null;
        pendingPosition = 0;
        pendingContent = null;
        pendingCurrentIndex = 0;
        browserPresenter.setListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extras hold the ArrayLists that start() put in; a key that start() skipped
            // because the list was null or empty reads back as null and becomes an empty list.
            topics = (List<String>) extras.getSerializable(TOPIC_KEY);
            if (topics == null) {
                topics = Collections.emptyList();
            }

            users = (List<Long>) extras.getSerializable(USER_KEY);
            if (users == null) {
                users = Collections.emptyList();
            }

            musics = (List<Long>) extras.getSerializable(MUSIC_KEY);
            if (musics == null) {
                musics = Collections.emptyList();
            }
        }

        // A missing key gives FLAG_ALLOW_REPORT, which leaves hiding off. start() writes the key
        // only for nonzero flags, so passing 0 also gives FLAG_ALLOW_REPORT.
        flags = extras != null ? extras.getInt(FLAG_KEY, FLAG_ALLOW_REPORT) : FLAG_ALLOW_REPORT;
        return true;
    }

    @Override
    public void onIndexChanged(int requestedIndex, int newIndex) {
        // Moves the pager with animation only for an index inside the current count; out-of-range
        // values are ignored.
        if(newIndex >= 0 && newIndex<browserPresenter.getCount(true) && viewPager!=null){
            viewPager.setCurrentItem(newIndex,true);
        }
    }

    @Override
    public void onFinished() {
    }

    private OverscrollPager viewPager;

    /**
     * Once a swipe settles, a visibility update with false is queued through the same 100 ms
     * debounce.
     */
    private void onPageIdle() {
        scheduleFragmentUpdate(false);
    }

    private void notifyPageSelected() {
        if (viewPager==null) {
            return;
        }
        int index = viewPager.getCurrentItem();
        // For a page already in place, instantiateItem returns the attached fragment rather than a
        // new one.
        PostBrowserFragment postFragment = (PostBrowserFragment) viewPager.getAdapter().instantiateItem(viewPager, index);
        postFragment.onVideoPageResumed();
    }


    /**
     * Created with the looper of the thread that constructs the activity, the main thread, so
     * posted tasks run there and can touch views.
     */
    private Handler handler = new Handler();
    private final Runnable guideRunnable = () -> {
        final Intent intent = new Intent(this, PostBrowserGuideActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    };
    /**
     * Reads the value stored by scheduleFragmentUpdate when it runs; a null value counts as false.
     */
    private PendingValueRunnable<Boolean> hideRunnable = new PendingValueRunnable<Boolean>() {
        @Override
        public void run() {
            boolean value = this.value == null ? false : this.value;
            notifyFragmentVisibility(value);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A recreated instance closes instead of restoring, because its data source only arrives
        // through the static fields that start() fills.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        setLightStatusBar(false);

        // With no pending data source no layout is set and the activity finishes; viewPager stays
        // null, which the callbacks below check for.
        if (!setupFromPending()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_post_browser);
        viewPager = ((OverScrollViewPager) findViewById(R.id.viewpager)).getOverscrollView();
        // One page is kept on each side, the same window getFragmentAt allows.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                notifyPageSelected();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    onPageIdle();
                }
            }
        });
        // The adapter reads browserPresenter, so it is attached only after setupFromPending has
        // succeeded; the first item is then set without animation.
        viewPager.setAdapter(new BrowserPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(browserPresenter.getInitialIndex(), false);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the display is rotated to landscape.
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, also when onCreate finished early, since playbackOwnership exists
        // from construction.
        playbackOwnership.requestPlayback(this, playbackOwnership.ownerPriority);
    }

    @Override
    public int getScreenOrientation() {
        // Rotation 0 or 180 counts as portrait and 90 or 270 as landscape, whatever the device's
        // natural orientation.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
        return Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait and landscape reach the fragment; other orientation values are ignored.
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT
                && newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        PostBrowserFragment fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            fragment.onPageShown(true);
        } else {
            fragment.showLandscape(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(guideRunnable);
        // On finish, the controller is asked to load the last shown index, clamped to at least 0,
        // before it is released; the null guards cover an activity that finished inside onCreate.
        if (isFinishing()) {
            if (browserPresenter == null || viewPager == null) {
                return;
            }
            int currentIdx = Math.max(0, viewPager.getCurrentItem());
            browserPresenter.requestLoad(currentIdx);
            browserPresenter.release();
        } else {
            // A pause that is not a finish still calls onVideoPageResumed on the current fragment.
            notifyPageSelected();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queues a visible update and, while the guide is still due, the guide screen; onPause
        // removes the guide task if it has not run yet.
        scheduleFragmentUpdate(true);
        showGuideIfNeeded();
    }

    private boolean showGuideIfNeeded() {
        if (!PostBrowserGuideActivity.shouldShowGuide(this)) {
            return false;
        }
        // Launched 300 ms later unless onPause removes it first.
        handler.postDelayed(guideRunnable, 300L);
        return true;
    }

    /**
     * Debounces visibility: a newer call drops the queued task and replaces its value, so only the
     * last call within 100 ms is delivered. For example, if onResume queues true and an idle page
     * queues false 50 ms later, only false is delivered.
     */
    private void scheduleFragmentUpdate(boolean visible) {
        handler.removeCallbacks(hideRunnable);
        hideRunnable.setValue(visible);
        handler.postDelayed(hideRunnable, 100);
    }

    private void notifyFragmentVisibility(boolean visible) {
        // Updates are dropped while the activity is not resumed or has no pager, so a task that
        // fires after onPause does nothing.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)
                || viewPager == null) {
            return;
        }
        PostBrowserFragment fragment = (PostBrowserFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
        fragment.updateForMedia(visible, pendingPageIndex == viewPager.getCurrentItem());
        pendingPageIndex = -1;
    }

    /**
     * Returns a fragment only for positions within one of the current item, clamped to the adapter
     * range, and null otherwise, so only pages next to the current one are requested. With current
     * item 0 and 5 pages the window is 0 to 1, and position 3 gives null.
     */
    private PostBrowserFragment getFragmentAt(int pos) {
        androidx.viewpager.widget.PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null || adapter.getCount() <= 0) {
            return null;
        }
        int count = adapter.getCount();
        if (pos >= count) {
            return null;
        }

        int min = viewPager.getCurrentItem() - 1;
        if( min <= 0){
            min = 0;
        }

        int max = viewPager.getCurrentItem() + 1;
        if(max >= count){
            max = count -1;
        }

        if (pos < min || pos > max) {
            return null;
        }
        return (PostBrowserFragment) viewPager.getAdapter().instantiateItem(viewPager, pos);
    }

    /**
     * Opens the browser with no exclusion lists and no flags, which setupFromPending turns into
     * empty lists and FLAG_ALLOW_REPORT.
     */
    public static void start(Context context, PostDataSource presenter, int position, PostContent latest, int currentIndex) {
        start(context, presenter, position, latest, currentIndex, null, null, null, 0);
    }

    /**
     * The static fields are set before startActivity because the new instance reads them in
     * onCreate. Empty lists and zero flags are left out of the intent, and a non-activity context
     * adds FLAG_ACTIVITY_NEW_TASK, which Android needs when starting an activity from outside one.
     */
    public static void start(Context context, PostDataSource presenter, int position, PostContent latest, int currentIndex
            , ArrayList<String> tempTopics, ArrayList<Long> tempUsers, ArrayList<Long> tempMusic, int flags) {
        Intent intent = new Intent(context, PostBrowserActivity.class);
        pendingPresenter = presenter;
        pendingPosition = position;
        pendingContent = latest;
        pendingCurrentIndex = currentIndex;
        boolean fromActivity = context instanceof Activity;
        if (!fromActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (tempTopics != null && tempTopics.size() > 0) {
            intent.putExtra(TOPIC_KEY, tempTopics);
        }

        if (tempUsers != null && tempUsers.size() > 0) {
            intent.putExtra(USER_KEY, tempUsers);
        }

        if (tempMusic!=null && tempMusic.size()>0) {
            intent.putExtra(MUSIC_KEY, tempMusic);
        }

        if (flags != 0) {
            intent.putExtra(FLAG_KEY, flags);
        }

        context.startActivity(intent);
        if (fromActivity) {
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onCountChanged(int count, int initialIndex) {
        if (count != -10
                && viewPager != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void toggleChrome() {
        PostBrowserFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.toggleVisibility();
        }
    }

    private PostBrowserFragment getCurrentFragment() {
        if (viewPager == null) {
            return null;
        }
        return getFragmentAt(viewPager.getCurrentItem());
    }

    @Override
    public PlaybackOwnership getPlaybackOwnership() {
        return playbackOwnership;
    }

    @Override
    public List<String> getExcludedTopics() {
        return topics;
    }

    @Override
    public boolean isFavoriteDisabled() {
        return (flags & FLAG_DISABLE_FAVORITE) != 0;
    }

    @Override
    public List<Long> getExcludedUserIds() {
        return users;
    }

    @Override
    public boolean isReportAllowed() {
        return (flags & FLAG_ALLOW_REPORT) != 0;
    }

    /**
     * Lets the caller store a value before posting; run reads whatever value is current when it
     * executes.
     */
    abstract static class PendingValueRunnable<T> implements Runnable {

        protected T value;

        public void setValue(T t) {
            this.value = t;
        }
    }

    private class BrowserPagerAdapter extends FragmentStatePagerAdapter {

        public BrowserPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // For the initial page, passes the controller's current index to the fragment once and
            // then sets it to -1, so a rebuilt fragment at that position gets no index. With
            // initial index 3 and current index 2, the first getItem(3) calls setSelectIdx(2);
            // later calls skip it because -1 is not above 0, and a current index of 0 is never
            // passed.
            PostBrowserFragment fragment = PostBrowserFragment.newInstance(browserPresenter.getContentAt(position));
            if (position == browserPresenter.getInitialIndex()
                    && browserPresenter.getCurrentIndex() > 0) {
                fragment.setSelectIdx(browserPresenter.getCurrentIndex());
                browserPresenter.setCurrentIndex(-1);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return browserPresenter.getCount(true);
        }
    }

}
