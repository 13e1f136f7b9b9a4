/*
 * Stacks all group pages in one FrameLayout and keeps only the current one visible. current is -1
 * until the first group arrives, which becomes current at once. A page comes from the
 * EaseUiManager emojicon provider when it returns a non-empty list, else from createGrid. Grid
 * taps go to the listener as an emoji, or as a delete for the extra last cell.
 */
package com.welretra.radella.im.easeui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.sytavik.welretra.lib.GlideHelper;
import com.welretra.radella.im.easeui.EaseUiManager;
import com.welretra.radella.im.emojicon.EaseEmojicon;
import com.welretra.radella.im.emojicon.EmojiconGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per emoji group, one shown at a time. A page is the emojicon provider's own view for the
 * group when it gives one, else a grid of the group's emoji; a grid of normal emoji ends with a
 * delete key.
 */
public class EaseEmojiconPagerView extends FrameLayout {

    private static final int NORMAL_COLUMNS = 7;
    private static final int BIG_COLUMNS = 4;

    private final List<View> pages = new ArrayList<>();
    private EaseEmojiconPagerViewListener listener;
    /**
     * -1 means there is no page yet. setCurrentGroup stores only indexes of existing pages, so
     * after the first group this stays in 0..size-1.
     */
    private int current = -1;

    public EaseEmojiconPagerView(Context context) {
        super(context);
    }

    public EaseEmojiconPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagerViewListener(EaseEmojiconPagerViewListener listener) {
        this.listener = listener;
    }

    public void addGroup(EmojiconGroup group) {
        View page = null;
        EaseUiManager.EmojiconInfoProvider provider = EaseUiManager.getInstance().getEmojiconProvider();
        if (provider != null) {
            // The listener is passed as it is now, so one set later does not reach pages the
            // provider already built.
            List<View> views = provider.getPagerViews(getContext(), group, listener);
            if (views != null && !views.isEmpty()) {
                // Only the first view of the provider's list is used as the page.
                page = views.get(0);
            }
        }
        if (page == null) {
            page = createGrid(group);
        }
        // Every page starts hidden, and only setCurrentGroup makes one visible.
        page.setVisibility(GONE);
        pages.add(page);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Only the first group added becomes current by itself; later groups stay hidden until
        // chosen.
        if (current < 0) {
            setCurrentGroup(0);
        }
    }

    public int getGroupCount() {
        return pages.size();
    }

    public int getCurrentGroup() {
        return current;
    }

    public void setCurrentGroup(int index) {
        // Out-of-range indexes are ignored, leaving the current page and index as they were.
        if (index < 0 || index >= pages.size()) {
            return;
        }
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == index ? VISIBLE : GONE);
        }
        current = index;
    }

    private View createGrid(EmojiconGroup group) {
        // A group with no emoji list gets an empty grid; for a normal group, that grid holds only
        // the delete key.
        List<EaseEmojicon> emojicons = group.getEmojicons() == null ? new ArrayList<>() : group.getEmojicons();
        // Any type other than BIG_EXPRESSION, including null, gives the 7-column grid with a
        // delete key; big expressions use 4 columns and no delete key.
        boolean normal = group.getType() != EaseEmojicon.Type.BIG_EXPRESSION;
        GridView grid = new GridView(getContext());
        grid.setNumColumns(normal ? NORMAL_COLUMNS : BIG_COLUMNS);
        grid.setAdapter(new EmojiconAdapter(emojicons, normal));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (listener == null) {
                return;
            }
            // Positions past the emoji can only be the delete cell: with 20 emoji, the count is 21
            // and position 20 is delete.
            if (position < emojicons.size()) {
                listener.onExpressionClicked(emojicons.get(position));
            } else {
                listener.onDeleteImageClicked();
            }
        });
        return grid;
    }

    private static class EmojiconAdapter extends BaseAdapter {
        private final List<EaseEmojicon> emojicons;
        private final boolean withDelete;

        EmojiconAdapter(List<EaseEmojicon> emojicons, boolean withDelete) {
            this.emojicons = emojicons;
            this.withDelete = withDelete;
        }

        @Override
        public int getCount() {
            return emojicons.size() + (withDelete ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position < emojicons.size() ? emojicons.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            // Cells are 36 dp tall in normal grids and 64 dp in big-expression grids, converted
            // with the screen density.
            int size = (int) (parent.getResources().getDisplayMetrics().density * (withDelete ? 36 : 64));
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (position >= emojicons.size()) {
                view.setImageResource(android.R.drawable.ic_input_delete);
                return view;
            }
            EaseEmojicon emojicon = emojicons.get(position);
            // The image source is chosen by precedence: a non-zero resource id, then a drawable,
            // then a URL loaded with Glide. With none of these the image is cleared, so a recycled
            // cell shows no leftover image.
            if (emojicon.getResId() != 0) {
                view.setImageResource(emojicon.getResId());
            } else if (emojicon.getIcon() != null) {
                view.setImageDrawable(emojicon.getIcon());
            } else if (emojicon.getImageUrl() != null) {
                GlideHelper.getRequestManager(view.getContext()).load(emojicon.getImageUrl()).into(view);
            } else {
                view.setImageDrawable(null);
            }
            return view;
        }
    }

    public interface EaseEmojiconPagerViewListener {
        void onExpressionClicked(EaseEmojicon emojicon);

        void onDeleteImageClicked();
    }
}
