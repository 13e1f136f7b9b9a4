package com.welretra.radella.ui.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.network.api.ApiSchedulers;
import core.infra.app.AppComponent;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.sytavik.welretra.protocol.model.RTMsg;
import com.welretra.radella.R;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.notice.tabs.CommentNoticeTab;
import com.welretra.radella.ui.notice.tabs.PraiseNoticeTab;
import com.welretra.radella.ui.notice.tabs.QuoteNoticeTab;
import com.welretra.radella.widget.TextBubbleView;

import io.reactivex.android.schedulers.AndroidSchedulers;

@Route(path = "/notice/notice")
public class NoticeActivity extends ToolbarActivity implements TabLayout.OnTabSelectedListener {
    @Autowired public int likeCount;
    @Autowired public int commentCount;
    @Autowired public int atCount;
    @Autowired public String tab;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private NoticeFragment[] fragments;
    private boolean bubblesInitialized = false;
    public static final String LIKE_KEY = "like";
    public static final String COMMENT_KEY = "comment";
    public static final String AT_KEY = "at";
    private void createTabs() {
        fragments = new NoticeFragment[]{new PraiseNoticeTab(),
                new CommentNoticeTab(),
                new QuoteNoticeTab()};
    }
    private void fetchBadgeCounts() {
        ((AppComponent) getApplicationContext()).apiService().fetchRtMessage(ApiSchedulers.EMPTY)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(autoDisposeUntilDestroy())
                .subscribe(response -> {
                    if (response.getCode() != 0)
                        return;
                    RTMsg msg = response.getData();
                    likeCount = msg.likecount;
                    commentCount = msg.commentcount;
                    atCount = msg.atcount;
                    bindTabBubbles();
                    setRefreshDelay(0);
                }, error -> {
                    error.printStackTrace();
                });
        setRefreshDelay(System.currentTimeMillis() + 500L);
    }
    private void setRefreshDelay(long ms) {
        for (NoticeFragment tab : fragments)
            tab.nextRequestTime = ms;
    }    private void bindTabBubbles() {
        int[] badges = {likeCount, commentCount, atCount};
        for (int i = 0; i < fragments.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (!bubblesInitialized)
                tab.setCustomView(R.layout.text_bubble);
            TextBubbleView bubble = (TextBubbleView) tab.getCustomView();
            bubble.setText(fragments[i].getTabTitle());
            bubble.setBubble(badges[i]);
        }
        bubblesInitialized = true;
    }    @Override    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_notice);        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
        setupToolbar(toolbar);
        createTabs();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        bindTabBubbles();
        fetchBadgeCounts();        int index;
        if (tab == null) {
            tab = "";
        }
        switch (tab) {
            case COMMENT_KEY:
                index = 1;
                break;
            case AT_KEY:
                index = 2;
                break;
            default:
                index = 0;
        }
        viewPager.setCurrentItem(index);
        tabLayout.addOnTabSelectedListener(this);
    }    private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return fragments.length;
        }
        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    };
    @Override
    public void onTabSelected(TabLayout.Tab tab) { }
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        int index = tab.getPosition();
        if (fragments != null && index >= 0 && index < fragments.length)
            fragments[index].markRead();
        TextBubbleView bubble = (TextBubbleView) tab.getCustomView();
        bubble.setBubble(0);
        switch (tab.getPosition()) {
            case 0:
                likeCount = 0;
                break;
            case 1:
                commentCount = 0;
                break;
            case 2:
                atCount = 0;
                break;
        }
    }
    @Override
    public void onTabReselected(TabLayout.Tab tab) { }    public static void start(Context context, int likeCount, int commentCount, int atCount, String tab) {
        Intent intent = new Intent(context, NoticeActivity.class);
        intent.putExtra(LIKE_KEY, likeCount);
        intent.putExtra(COMMENT_KEY, commentCount);
        intent.putExtra(AT_KEY, atCount);
        intent.putExtra("tab", TextUtils.isEmpty(tab) ? LIKE_KEY : tab);
        context.startActivity(intent);
    }
}
