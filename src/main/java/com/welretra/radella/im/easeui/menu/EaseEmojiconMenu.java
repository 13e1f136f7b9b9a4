/*
 * Stacks an EaseEmojiconPagerView over a horizontally scrolling strip of tab icons. Each added
 * group gets one page and one tab in the same order, so a tab's child index equals its page index.
 * The pager's taps are passed through to the listener set on the base class. selectGroup shows the
 * page and marks its tab.
 */
package com.welretra.radella.im.easeui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytavik.welretra.lib.GlideHelper;
import com.welretra.radella.im.emojicon.EaseEmojicon;
import com.welretra.radella.im.emojicon.EmojiconGroup;

import java.util.List;

/**
 * The emoji panel: the pages of the emoji groups above a strip of tabs, one tab per group, showing
 * the group's icon.
 */
public class EaseEmojiconMenu extends EaseEmojiconMenuBase {

    private EaseEmojiconPagerView pagerView;
    private LinearLayout tabStrip;

    public EaseEmojiconMenu(Context context) {
        super(context);
        setUp(context);
    }

    public EaseEmojiconMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    private void setUp(Context context) {
        setOrientation(VERTICAL);
        pagerView = new EaseEmojiconPagerView(context);
        addView(pagerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(HORIZONTAL);
        scroll.addView(tabStrip);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // This listener must be set before any group is added, because the pager hands its
        // listener to the emojicon provider when it builds a page.
        pagerView.setPagerViewListener(new EaseEmojiconPagerView.EaseEmojiconPagerViewListener() {
            @Override
            public void onExpressionClicked(EaseEmojicon emojicon) {
                if (listener != null) {
                    listener.onExpressionClicked(emojicon);
                }
            }

            @Override
            public void onDeleteImageClicked() {
                if (listener != null) {
                    listener.onDeleteImageClicked();
                }
            }
        });
    }

    public void init(List<EmojiconGroup> groups) {
        addEmojiconGroup(groups);
    }

    public void addEmojiconGroup(List<EmojiconGroup> groups) {
        if (groups != null) {
            for (EmojiconGroup group : groups) {
                addEmojiconGroup(group);
            }
        }
    }

    public void addEmojiconGroup(EmojiconGroup group) {
        if (group == null) {
            return;
        }
        // The index is read before addGroup, so it is the new page's index: with two groups
        // present it is 2.
        final int index = pagerView.getGroupCount();
        pagerView.addGroup(group);
        ImageView tab = new ImageView(getContext());
        // 40 dp converted to pixels, so at density 3.0 each side is 120 px.
        int size = (int) (getResources().getDisplayMetrics().density * 40);
        tab.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Object icon = group.getData();
        // The group's data is the tab icon: an Integer is a drawable resource, a String is loaded
        // with Glide, and anything else leaves the tab blank.
        if (icon instanceof Integer) {
            tab.setImageResource((Integer) icon);
        } else if (icon instanceof String) {
            GlideHelper.getRequestManager(getContext()).load((String) icon).into(tab);
        }
        tab.setOnClickListener(v -> selectGroup(index));
        tabStrip.addView(tab);
        // Re-selects the current page so the new tab gets the dimmed, unselected look. For the
        // first group, the pager has already made it current, so its tab becomes selected.
        selectGroup(pagerView.getCurrentGroup());
    }

    /** Shows or hides the strip of group tabs. */
    public void setTabBarVisibility(boolean visible) {
        ((View) tabStrip.getParent()).setVisibility(visible ? VISIBLE : GONE);
    }

    public int getGroupCount() {
        return pagerView.getGroupCount();
    }

    /**
     * An out-of-range index leaves the pager's page unchanged but still dims every tab, since no
     * tab matches it.
     */
    public void selectGroup(int index) {
        pagerView.setCurrentGroup(index);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == index);
            tab.setAlpha(i == index ? 1f : 0.5f);
        }
    }
}
