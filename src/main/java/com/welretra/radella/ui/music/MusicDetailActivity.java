/*
 * Shows one music track at the route /music/detail: a collapsing header with cover, title,
 * participation count, and play and favorite buttons; two tabs of posts tied to the track; and a
 * floating button that downloads the track and then opens the camera with it. onCreate injects
 * musicId and showFloatingButton and wires the views, then loadData asks MusicDetailViewModel for
 * the header and registers observers for the header, favorite and download results. The app bar's
 * offset drives the toolbar's icon, title and status bar look, and a successful MusicDownloadVM
 * result leads to a camera permission request and CameraActivity. A MusicPlayer created in
 * onCreate plays the track; it is paused in onPause and released in onDestroy.
 */
package com.welretra.radella.ui.music;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import app.locale.UrlHelper;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.sytavik.welretra.lib.GlideHelper;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.lib.util.SystemBarUtil;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.MusicDetailHeaderInfo;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.welretra.radella.R;
import com.welretra.radella.common.LoginGuard;
import com.welretra.radella.common.ValueProvider;
import com.welretra.radella.face.camera.CameraActivity;
import com.welretra.radella.im.utils.ImagePermissions;
import com.welretra.radella.ui.base.FabBehavior;
import com.welretra.radella.ui.user.UserMainPostFragment;
import com.welretra.radella.util.DensityUtils;
import com.welretra.radella.widget.TabLayoutUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

@com.alibaba.android.arouter.facade.annotation.Route(path = "/music/detail")
public class MusicDetailActivity extends LoginGuardActivity {

    @com.alibaba.android.arouter.facade.annotation.Autowired
    public long musicId;

    @com.alibaba.android.arouter.facade.annotation.Autowired
    public boolean showFloatingButton;

    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    FragmentPagerAdapter pagerAdapter;
    private ImageView musicIcon;
    private TextView musicTitle;
    private TextView takePartInCount;
    private ImageView playButton;
    private ImageView favoriteButton;
    private ProgressBar downloadProgress;
    private FloatingActionButton floatingButton;

    private MusicDetailViewModel viewModel;
    private MusicDownloadVM downloadViewModel;
    private MusicDetailHeaderInfo headerInfo;

    private MusicPlayer player;
    private static final int TOOLBAR_MODE_WHITE = 0b1;
    /**
     * Remembers which toolbar look was last applied, so applyCollapsedToolbar and
     * applyExpandedToolbar swap the icon and invalidate the menu only when the look actually
     * changes. It starts at 0, which matches neither mode, until setupActionBar sets it.
     */
    private int toolbarMode = 0;
    private static final int TOOLBAR_MODE_DARK = 0b10000;
    private static final int TOOLBAR_TITLE_LIMIT = 0b10000;
    /**
     * 0 means no title is shown; the TOOLBAR_TITLE_LIMIT bit means the header title is shown. It
     * is compared with a freshly computed mode so that setTitle runs only on a change.
     */
    private int toolbarTitleMode = 0;
    /**
     * Starts true because the app bar is laid out expanded. The offset listener keeps it current,
     * and updateFavoriteIcon and the header observer both read it.
     */
    boolean appBarExpanded = true;

    /**
     * Applies the collapsed look. The icon swap is skipped when the dark mode is already set, but
     * the title mode is recomputed on every call, so calling this again after the header arrives
     * is enough to show a new title.
     */
    private void applyCollapsedToolbar() {
        if (toolbarMode != TOOLBAR_MODE_DARK) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_nav_back);
            toolbarMode = TOOLBAR_MODE_DARK;
            supportInvalidateOptionsMenu();
        }
        int newTitleMode = 0;
        // For example, a header titled "Song" gives newTitleMode 0b10000 and shows "Song"; a null
        // header or an empty title gives 0, which clears the title.
        if (headerInfo != null && !android.text.TextUtils.isEmpty(headerInfo.title)) {
            newTitleMode |= TOOLBAR_TITLE_LIMIT;
        }
        if (toolbarTitleMode != newTitleMode) {
            toolbarTitleMode = newTitleMode;
            if ((toolbarTitleMode & TOOLBAR_TITLE_LIMIT) != 0) {
                getSupportActionBar().setTitle(headerInfo.title);
            } else {
                getSupportActionBar().setTitle("");
            }
        }

        // Called on every collapsed offset change, whether or not the toolbar mode changed.
        setLightStatusBar(true);
    }

    /**
     * Expanded look: the white back arrow is drawn over the header image and no title is shown.
     * Only a real mode change touches the icon and the menu.
     */
    private void applyExpandedToolbar() {
        if (toolbarMode != TOOLBAR_MODE_WHITE) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_white_nav_back);
            toolbarMode = TOOLBAR_MODE_WHITE;
            supportInvalidateOptionsMenu();
        }
        if (toolbarTitleMode != 0) {
            clearToolbarTitle();
        }
        setLightStatusBar(false);
    }

    private void clearToolbarTitle() {
        toolbarTitleMode = 0;
        getSupportActionBar().setTitle("");
    }

    /**
     * Builds two tabs of UserMainPostFragment for the same musicId that differ only in the
     * category number passed: 6 for the first tab and 5 for the second. Each fragment is created
     * on its first getValue and reused after that.
     */
    private List<ValueProvider<BaseEventFragment>> createTabProviders() {
        tabTitles.clear();
        List<ValueProvider<BaseEventFragment>> list = new ArrayList<>();
        list.add(new ValueProvider<BaseEventFragment>() {

            UserMainPostFragment fragment;

            @Override
            public BaseEventFragment getValue() {
                if (fragment == null) {
                    // musicId is read when the fragment is first created, so it must already be
                    // injected; onCreate calls inject before setupTabs.
                    fragment = UserMainPostFragment.newCategoryIdFragment(6, musicId);
                }
                return fragment;
            }
        });
        tabTitles.add(getString(R.string.music_detail_hot));
        list.add(new ValueProvider<BaseEventFragment>() {

            UserMainPostFragment fragment;

            @Override
            public BaseEventFragment getValue() {
                if (fragment == null) {
                    fragment = UserMainPostFragment.newCategoryIdFragment(5, musicId);
                }
                return fragment;
            }
        });
        tabTitles.add(getString(R.string.music_detail_newst));

        return list;
    }

    /**
     * Initialized with the instance, before onCreate runs. createTabProviders fills it, and
     * getPageTitle reads it by position.
     */
    private List<String> tabTitles = new ArrayList<>();

    private void setupAppBarListener() {
        appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // getTotalScrollRange is positive, and verticalOffset runs from 0 when fully
                // expanded down to its negative. For example, with a range of 300 only an offset
                // of -300 counts as collapsed; every other offset counts as expanded.
                if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
                    // collapsed
                    appBarExpanded = false;
                    applyCollapsedToolbar();
                } else {
                    appBarExpanded = true;
                    applyExpandedToolbar();
                }
                // The favorite icon's color depends on appBarExpanded, so it is redrawn after
                // every offset change once a header is known.
                if (headerInfo != null) {
                    updateFavoriteIcon(headerInfo.isfavorite);
                }
            }
        });
    }

    private void setupFloatingButton() {
        floatingButton = findViewById(R.id.float_button);
        floatingButton.setCustomSize(DensityUtils.dimenToPx(floatingButton.getContext(), R.dimen.fab_size));
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When runIfLoggedIn returns false, the click does nothing more.
                if (!LoginGuard.runIfLoggedIn(floatingButton, null)) {
                    return;
                }
                // getMusicInfo stays null until a header loads successfully, so earlier clicks do
                // nothing. The progress shown here is hidden by the download observer once the
                // status is no longer downloading.
                if (viewModel.getMusicInfo() != null) {
                    showProgress();
                    downloadViewModel.download(viewModel.getMusicInfo());
                }
            }
        });
        // Hidden from the start when the route asked for no floating button. bindHeader makes it
        // visible again only when showFloatingButton is true.
        if (!showFloatingButton) {
            floatingButton.setVisibility(View.GONE);
        }
    }

    private void setupMusicViews() {
        musicIcon = findViewById(R.id.music_icon);
        musicTitle = findViewById(R.id.music_title);
        takePartInCount = findViewById(R.id.takepartin_count);
        downloadProgress = findViewById(R.id.down_progressbar);
        playButton = findViewById(R.id.music_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback toggles only after music info has loaded and its status is false.
                // bindHeader also hides this button when the header's status is true.
                if (viewModel.getMusicInfo() != null && !viewModel.getMusicInfo().status) {
                    if (player.isPlaying()) {
                        pausePlayback();
                    } else {
                        startPlayback();
                    }
                }
            }
        });
        favoriteButton = findViewById(R.id.favorite);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewModel.getMusicInfo() != null) {
                    // The progress shown here is hidden by observeFavoriteResult on the next
                    // emission, including the null posted when no music info exists.
                    showProgress();
                    viewModel.toggleFavorite();
                }
            }
        });
    }

    /**
     * Creates the player once. onCreate calls this before any click handler can fire, and
     * startPlayback and requestCameraPermission use player without a null check.
     */
    private void ensurePlayer() {
        if (player == null) {
            player = new MusicPlayer();
            player.createPlayer();
        }
    }

    private void setupTabs() {
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        TabLayoutUtils.applyStyle(tabLayout);

        // Linked before setAdapter; TabLayout rebuilds its tabs when the adapter is set below.
        tabLayout.setupWithViewPager(viewPager);

        final List<ValueProvider<BaseEventFragment>> providers = createTabProviders();

        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public BaseEventFragment getItem(int position) {
                return providers.get(position).getValue();
            }

            @Override
            public int getCount() {
                return providers.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // Tab labels come from these adapter titles, because this screen does not install
                // custom tab views.
                return tabTitles.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);

        // With two pages, a limit of 1 keeps both fragments attached whichever tab is showing.
        viewPager.setOffscreenPageLimit(1);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                FabBehavior.restoreFab(floatingButton);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void setupActionBar() {
        toolbar = findViewById(R.id.toolbar);

        SystemBarUtil.setStatusBarMargin(this, toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_white_nav_back);
        // Matches the white icon set just above, so the first expanded offset callback does not
        // swap the icon again.
        toolbarMode = TOOLBAR_MODE_WHITE;

        // With no background drawable, the header image shows through the toolbar.
        getSupportActionBar().setBackgroundDrawable(null);

        collapsingToolbar = findViewById(R.id.toolbar_layout);
        // The collapsing layout's own title is off; applyCollapsedToolbar sets the title on the
        // action bar instead.
        collapsingToolbar.setTitleEnabled(false);
    }

    private void observeFavoriteResult() {
        viewModel.getFavoriteResult().observe(this, new Observer<Resource<MusicInfo>>() {
            @Override
            public void onChanged(@Nullable Resource<MusicInfo> resource) {
                hideProgress();
                // hideProgress has already run for every emission, including null. A success with
                // data updates both the stored header and the icon, and any non-empty message is
                // shown as a toast whatever the status.
                if (resource != null && resource.status != Status.LOADING) {
                    if (resource.status == Status.SUCCESS && resource.data != null) {
                        headerInfo.isfavorite = resource.data.isfavorite;
                        updateFavoriteIcon(resource.data.isfavorite);
                    }
                    if (!android.text.TextUtils.isEmpty(resource.message)) {
                        Toast.makeText(getBaseContext(), resource.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void observeHeaderResult() {
        viewModel.getHeaderResult().observe(this, new Observer<Resource<MusicDetailHeaderInfo>>() {
            @Override
            public void onChanged(@Nullable Resource<MusicDetailHeaderInfo> resource) {
                // Loading emissions are ignored so that the progress shown by loadData stays up.
                if (resource != null && resource.status == Status.LOADING) {
                    return;
                }
                hideProgress();
                // Any other outcome, whether null, an error, or a success without data, falls
                // through to finish() and closes the screen.
                if (resource != null && resource.status == Status.SUCCESS && resource.data != null) {
                    bindHeader(resource.data);
                    // The collapsed toolbar mode is only reapplied while the app bar is collapsed.
                    if (!appBarExpanded) {
                        applyCollapsedToolbar(); // title might changed
                    }
                    return;
                }

                // no usable header, finish activity
                finish();
            }
        });
    }

    private void observeDownloadResult() {
        downloadViewModel.getDownloadResult().observe(this, new Observer<Pair<MusicDownloadVM.DownloadStatus, MusicInfo>>() {
            @Override
            public void onChanged(@Nullable Pair<MusicDownloadVM.DownloadStatus, MusicInfo> result) {
                if (result != null) {
                    // A downloading pair keeps the progress visible; only a final status hides it.
                    if (result.first == MusicDownloadVM.DownloadStatus.downloading) {
                        return;
                    }
                    hideProgress();
                    // A success carries the MusicInfo whose downloadPath MusicDownloadVM has just
                    // set, and that object is passed on through the permission request to the
                    // camera. A fail pair has a null MusicInfo and ends in a toast.
                    if (result.first == MusicDownloadVM.DownloadStatus.success && result.second != null) {
                        requestCameraPermission(result.second);
                    } else {
                        Toast.makeText(getBaseContext(), R.string.music_down_fail, Toast.LENGTH_LONG).show();
                    }
                } else {
                    hideProgress();
                    Toast.makeText(getBaseContext(), R.string.music_down_fail, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Can be called when nothing is playing: player is checked for null and the icon is reset to
     * the play state either way.
     */
    private void pausePlayback() {
        if (player != null) {
            player.pause();
        }
        playButton.setImageResource(R.mipmap.music_play_0);
    }

    /**
     * Shows the progress bar until the MediaPlayer reports prepared, and resets the icon when
     * playback completes. Both listeners are set before play so they are in place when the player
     * prepares.
     */
    private void startPlayback() {

        downloadProgress.setVisibility(View.VISIBLE);
        player.getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                downloadProgress.setVisibility(View.GONE);
            }
        });
        player.getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playButton.setImageResource(R.mipmap.music_play_0);
            }
        });
        player.play(viewModel.getMusicInfo());

        playButton.setImageResource(R.mipmap.music_play_1);
    }

    /**
     * The request starts before the observers are registered. LiveData hands its latest value to
     * an observer when it becomes active, so a response posted in between is still delivered.
     */
    private void loadData() {
        showProgress();
        viewModel.loadDetail(musicId);

        observeHeaderResult();
        observeDownloadResult();
        observeFavoriteResult();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills musicId and showFloatingButton from the intent before any of the setup below reads
        // them.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);

        setContentView(R.layout.activity_music_detail);

        viewModel = ViewModelProviders.of(this).get(MusicDetailViewModel.class);
        downloadViewModel = ViewModelProviders.of(this).get(MusicDownloadVM.class);

        // ensurePlayer runs before setupMusicViews installs the handlers that use player, and
        // setupFloatingButton reads the injected showFloatingButton.
        ensurePlayer();
        setupActionBar();
        setupAppBarListener();

        setupMusicViews();

        setupTabs();

        setupFloatingButton();

        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback whenever the screen leaves the foreground, including when the camera is
        // opened.
        pausePlayback();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back and returns to the previous screen.
        super.onBackPressed();
        return true;
    }

    /**
     * Chooses among four icons: filled or empty by favorite state, white while the app bar is
     * expanded and gray when collapsed. For example, a favorite with a collapsed bar shows
     * favorites_gray1.
     */
    private void updateFavoriteIcon(boolean isfavorite) {
        if (isfavorite) {
            if (appBarExpanded) {
                favoriteButton.setImageResource(R.mipmap.favorites_white1);
            } else {
                favoriteButton.setImageResource(R.mipmap.favorites_gray1);
            }
        } else {
            if (appBarExpanded) {
                favoriteButton.setImageResource(R.mipmap.favorites_white0);
            } else {
                favoriteButton.setImageResource(R.mipmap.favorites_gray0);
            }
        }
    }

    /**
     * Returns without navigating when the id is 0. Otherwise it opens the detail route with the
     * floating button enabled.
     */
    public static void openDetail(long musicId) {
        if (musicId == 0) {
            return;
        }
        com.alibaba.android.arouter.launcher.ARouter.getInstance()
                .build("/music/detail")
                .withLong("musicId", musicId)
                .withBoolean("showFloatingButton", true)
                .navigation();
    }

    /**
     * Same route with the floating button turned off, and without the check for id 0.
     */
    protected static void openDetailHideFab(long musicId) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance()
                .build("/music/detail")
                .withLong("musicId", musicId)
                .withBoolean("showFloatingButton", false)
                .navigation();
    }

    private TextView createTabView(String title) {
        TextView textView = new TextView(this);
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DensityUtils.dimenToPx(this, R.dimen.music_choose_tab_text_size));
        textView.setTextColor(ContextCompat.getColorStateList(this, R.color.tab_text_color));
        return textView;
    }

    /**
     * Stores the header for later toolbar title and favorite updates, then fills the views. When
     * header.status is true, the play and floating buttons are both hidden; when it is false, the
     * play button shows and the floating button shows only if the route allowed it.
     */
    private void bindHeader(MusicDetailHeaderInfo header) {
        headerInfo = header;
        loadImage(header.imageurl, musicIcon, R.mipmap.music_default_icon);
        musicTitle.setText(header.title);
        // partakecount is converted to a string and inserted into the music_takepartin_count
        // format.
        takePartInCount.setText(getString(R.string.music_takepartin_count, String.valueOf(header.partakecount)));
        if (!header.status) {
            if (showFloatingButton) {
                floatingButton.setVisibility(View.VISIBLE);
            }
            playButton.setVisibility(View.VISIBLE);
        } else {
            floatingButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        }
        updateFavoriteIcon(header.isfavorite);
    }

    private void openCamera(MusicInfo musicInfo) {
        CameraActivity.launchWithMusic(this, musicInfo);
    }

    private void loadImage(String image, ImageView imageView, int placeholder) {
        // The stored image value is resolved through UrlHelper before Glide loads it; the
        // placeholder shows until the image is ready.
        String realUrl = UrlHelper.resolveUrl(image);

        GlideHelper.with(this)
                .load(realUrl)
                .placeholder(placeholder)
                .into(imageView);
    }

    /**
     * 请求照相机权限，如果已经有了权限，就直接打开照相机，如果没有这申请权限，然后打开照相机
     */
    private void requestCameraPermission(final MusicInfo musicInfo) {
        ImagePermissions.requestPermission(this, ImagePermissions.getCameraPermissions()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                // A denial or an error leaves the screen unchanged, with no message.
                if (granted) {
                    // Playback is paused before the camera opens, so the preview track stops
                    // first.
                    if (player.isPlaying()) {
                        pausePlayback();
                    }

                    openCamera(musicInfo);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {

            }
        });
    }
}
