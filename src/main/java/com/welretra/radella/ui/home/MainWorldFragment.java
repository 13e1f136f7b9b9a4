/*
 * Builds the screen in createContentView by inflating search_hotword_fragment, keeping its Banner,
 * and attaching a SearchHotWordList helper to the root layout. Each lazy load asks that helper to
 * refresh. setBannerPlaying lets the host drive the banner only while the banner's parent is
 * visible. openActivityItem maps an ActivityItem's numeric type to a destination screen. The
 * static setClickListenersRecursively spreads one pair of listeners through a view tree.
 */
package com.welretra.radella.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.protocol.model.ActivityIdPlusName;
import com.sytavik.welretra.protocol.model.ActivityItem;
import com.sytavik.welretra.protocol.model.ContentOperationKt;
import com.welretra.radella.R;
import com.welretra.radella.ui.music.MusicDetailActivity;
import com.welretra.radella.ui.post.postdetail.PostDetailActivity;
import com.welretra.radella.ui.topic.SpecialTopicActivity;
import com.welretra.radella.ui.topic.TopicDetailActivity;
import com.welretra.radella.ui.user.SearchActivity;
import com.welretra.radella.ui.user.SearchHotWordList;
import com.welretra.radella.ui.web.WebLotteryActivity;
import com.welretra.radella.ui.web.WebOpActivity;
import com.youth.banner.Banner;

/**
 * Search tab content: a banner plus a hot-word list. Tapping a hot word launches SearchActivity
 * with that keyword. WorldActivity, opened from the home tab's search bar, shows it.
 */
public class MainWorldFragment extends BaseEventFragment {

    private Banner banner;
    private SearchHotWordList hotwordHelper;

    private void openActivityItem(ActivityItem item) {
        // Each type reads a different payload through ContentOperationKt: types 0, 2 and 3 use its
        // id, type 1 uses id plus name, and types 4 and 5 use a url. For example, a type 1 item
        // yields an ActivityIdPlusName whose name and id go, in that order, to
        // TopicDetailActivity.open.
        switch (item.getType()) {
            case 0:
                SpecialTopicActivity.launch(ContentOperationKt.id(item).getId());
                break;
            case 1:
                ActivityIdPlusName name = ContentOperationKt.idPlusName(item);
                TopicDetailActivity.open(name.getName(), name.getId());
                break;
            case 2:
                MusicDetailActivity.openDetail(ContentOperationKt.id(item).getId());
                break;
            case 3:
                PostDetailActivity.start(getContext(), ContentOperationKt.id(item).getId(), 0L);
                break;
            case 4:
                WebOpActivity.launch(ContentOperationKt.url(item).getUrl());
                break;
            case 5:
                WebLotteryActivity.launch(ContentOperationKt.url(item).getUrl());
                break;
            // Types outside 0 to 5 fall through here and open nothing.
            default:
                break;
        }
    }

    /**
     * Makes a view and everything inside it answer clicks and long clicks with the same listeners
     * (the home tab's search bar opens the search screen instead of taking input).
     */
    public static void setClickListenersRecursively(View view, View.OnClickListener onClick,
                                                   View.OnLongClickListener onLongClick) {
        view.setOnClickListener(onClick);
        view.setOnLongClickListener(onLongClick);
        // Only ViewGroups have children, so the recursion stops at leaf views and visits the tree
        // depth first. Children added after this call do not get the listeners.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setClickListenersRecursively(group.getChildAt(i), onClick, onLongClick);
            }
        }
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the layout's root to be a LinearLayout; any other root type throws
        // ClassCastException here.
        LinearLayout rootLayout = (LinearLayout) inflater.inflate(R.layout.search_hotword_fragment, container, false);
        banner = rootLayout.findViewById(R.id.banner);
        // The helper is created here rather than in initView, so it exists before onLazyLoad calls
        // refresh on it.
        hotwordHelper = new SearchHotWordList(this, false);
        // getActivity() is read when the keyword is tapped, not when the listener is created.
        hotwordHelper.setKeywordListener(keyword ->
                SearchActivity.launch(getActivity(), keyword));
        hotwordHelper.attachTo(rootLayout);
        return rootLayout;
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Depends on createContentView having run, because hotwordHelper is only assigned there.
        hotwordHelper.refresh();
    }

    @Override
    protected void onLazyRelease() {
        super.onLazyRelease();
    }

    public void setBannerPlaying(boolean visible) {
        // banner stays null until createContentView runs. The visibility check on its parent means
        // nothing happens while the banner's container is hidden, whatever visible is. The cast
        // assumes the banner's parent is a ViewGroup.
        if (banner != null && ((ViewGroup) banner.getParent()).getVisibility() == View.VISIBLE) {
            if (visible) {
                banner.c();
            } else {
                banner.d();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
