/*
 * Builds a two-column grid of hot search keywords backed by UserListViewModel, with an optional
 * caller-supplied header on top. The adapter's rows are the header, a hot-word title, and then
 * either a loading footer, a retry row, or the keywords laid out in two columns. Status changes
 * come from the view model's list LiveData, and the retry row emits on the view model's refresh
 * trigger. After the first SUCCESS the adapter ignores any further resources. DividerDecoration
 * draws dividers only around keyword cells and mirrors them for Arabic layouts. The fragment
 * creates the list, sets the header and listener, calls attachTo, and later calls refresh.
 */
package com.welretra.radella.ui.user;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.locale.ArabicCheck;

import com.sytavik.welretra.lib.util.ThemeColors;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.welretra.radella.R;
import com.welretra.radella.ui.user.SearchHistoryView.SearchHistoryListener;
import com.welretra.radella.util.DensityUtils;
import com.welretra.radella.drawable.DrawableFactory;

import java.util.List;

public class SearchHotWordList {
    private HotWordAdapter adapter;
    private RecyclerView recyclerView;
    private UserListViewModel viewModel;

    public SearchHotWordList(Fragment fragment) {
        this(fragment, true);
    }

    public SearchHotWordList(Fragment fragment, boolean showFooterWhenLoading) {
        GridLayoutManager layoutManager = new GridLayoutManager(fragment.requireContext(), 2);
        // Rows before the data offset (header, title, footer, retry) span both columns, and each
        // keyword takes one column. Until SUCCESS the offset is Integer.MAX_VALUE, so every row
        // spans both columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter field is read at lookup time. Lookups only happen after layout,
                // which comes after the adapter is assigned below.
                return position >= SearchHotWordList.this.adapter.getDataOffset() ? 1 : 2;
            }
        });
        // The view model is scoped to the fragment, so other components that ask for
        // UserListViewModel on the same fragment get the same instance.
        this.viewModel = ViewModelProviders.of(fragment).get(UserListViewModel.class);
        this.recyclerView = new RecyclerView(fragment.requireContext());
        this.recyclerView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(fragment.requireContext(), R.color.colorPrimary));
        this.recyclerView.setLayoutManager(layoutManager);
        // The adapter's retry row writes to the view model's refresh trigger.
        this.adapter = new HotWordAdapter(this.viewModel.getRefreshTrigger(), showFooterWhenLoading);
        this.recyclerView.addItemDecoration(new DividerDecoration(fragment.requireContext()));
        // The observer is bound to the fragment's lifecycle, so updates stop once the fragment is
        // destroyed.
        this.viewModel.getListData().observe(fragment, resource -> this.adapter.updateResource(resource));
    }

    public void attachTo(ViewGroup parent) {
        parent.addView(this.recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.recyclerView.setAdapter(this.adapter);
    }

    public void setHeaderView(View header) {
        this.adapter.setHeader(header);
    }

    public void setKeywordListener(SearchHistoryView.SearchHistoryListener listener) {
        this.adapter.setListener(listener);
    }

    public void refresh() {
        this.viewModel.refreshIfNeeded();
    }

    private static class HotWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> keywords;
        private View headerView;
        private SearchHistoryListener listener;
        /**
         * Starts as LOADING, so the title, and the footer when enabled, show before any resource
         * arrives.
         */
        private Status status = Status.LOADING;
        private MutableLiveData<Object> retryLiveData;
        private final boolean showFooterWhenLoading;

        public HotWordAdapter(MutableLiveData<Object> retryLiveData, boolean showFooterWhenLoading) {
            this.retryLiveData = retryLiveData;
            this.showFooterWhenLoading = showFooterWhenLoading;
        }

        /**
         * ERROR gives title plus retry row, which is 2. LOADING gives title plus footer (2), or
         * the title alone (1) without the footer. SUCCESS gives the title plus one row per
         * keyword, so 6 keywords give 7.
         */
        private int getStateItemCount() {
            if (this.status == Status.ERROR) {
                return 2;
            }
            if (this.status == Status.LOADING) {
                if (!this.showFooterWhenLoading) {
                    return 1;
                }
                return 2;
            }
            return this.keywords.size() + 1;
        }

        public void setHeader(View header) {
            this.headerView = header;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A header adds one row. For example, a header with 6 loaded keywords gives 8 items.
            return this.headerView != null ? getStateItemCount() + 1 : getStateItemCount();
        }

        // View types: Integer.MAX_VALUE header, 1 title, 2 loading footer, 3 retry, 0 keyword
        @Override
        public int getItemViewType(int position) {
            if (position >= getDataOffset()) {
                return 0;
            }
            if (this.headerView != null && position == 0) {
                return Integer.MAX_VALUE;
            }
            // This branch runs for any position other than the title slot, which is 1 with a
            // header and 0 without. With a header while loading, positions 0, 1 and 2 are the
            // header, the title and the footer.
            if ((this.headerView == null || position != 1) && (this.headerView != null || position != 0)) {
                if (this.showFooterWhenLoading && this.status == Status.LOADING && ((this.headerView != null && position == 2) || (this.headerView == null && position == 1))) {
                    return 2;
                }
                if (this.status == Status.ERROR && ((this.headerView != null && position == 2) || (this.headerView == null && position == 1))) {
                    return 3;
                }
                // Any other slot falls back to the keyword type.
                return 0;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return HotWordHeaderViewHolder.createHeader(parent);
            }
            if (viewType == 2) {
                return FooterViewHolder.createFooter(parent);
            }
            if (viewType == 3) {
                return RetryViewHolder.createRetry(parent, this.retryLiveData);
            }
            // A keyword holder keeps the listener that is current when it is created. That is why
            // the fragment sets the listener before attaching the list.
            if (viewType != Integer.MAX_VALUE) {
                return TextItemViewHolder.createTextItem(parent, this.listener);
            }
            // Wraps the one shared header view instance rather than inflating a new one.
            return new HeaderViewHolder(this.headerView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HotWordHeaderViewHolder) {
                return;
            }
            if (holder instanceof FooterViewHolder) {
                return;
            }
            if (holder instanceof RetryViewHolder) {
                return;
            }
            if (holder instanceof TextItemViewHolder) {
                // The keyword index is the position minus the data offset. With a header, position
                // 5 shows keywords.get(3).
                String text = this.keywords.get(position - getDataOffset());
                ((TextItemViewHolder) holder).bind(text);
            }
        }

        public Status getStatus() {
            return this.status;
        }

        // Adapter position of the first keyword; Integer.MAX_VALUE until the data has loaded
        public int getDataOffset() {
            if (this.status != Status.SUCCESS) {
                return Integer.MAX_VALUE;
            }
            if (this.headerView != null) {
                return 2;
            }
            return 1;
        }

        public void setListener(SearchHistoryListener listener) {
            this.listener = listener;
        }

        public void updateResource(Resource<List<String>> resource) {
            // Once keywords have loaded, later resources, including those from a retry or refresh,
            // do not change the list.
            if (this.status == Status.SUCCESS) {
                return;
            }
            this.status = resource.status;
            // Keywords are taken only on a SUCCESS-like status. For LOADING and ERROR the previous
            // value is kept, but the counts do not read it then.
            if (this.status != Status.LOADING && this.status != Status.ERROR) {
                this.keywords = resource.data;
            }
            // A full refresh is needed because the item count and the view types both change with
            // the status.
            notifyDataSetChanged();
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }

        public static RecyclerView.ViewHolder createFooter(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.default_footer_vh_view, parent, false);
            ((ProgressBar) view.findViewById(R.id.loading)).getIndeterminateDrawable().setColorFilter(-12961222, PorterDuff.Mode.MULTIPLY);
            return new FooterViewHolder(view);
        }
    }

    static class RetryViewHolder extends RecyclerView.ViewHolder {
        public RetryViewHolder(View itemView) {
            super(itemView);
        }

        public static RecyclerView.ViewHolder createRetry(ViewGroup parent, final MutableLiveData<Object> retryLiveData) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.default_footer_vh_view, parent, false);
            // The retry row reuses the footer layout with the progress bar gone and the text
            // centered.
            view.findViewById(R.id.loading).setVisibility(View.GONE);
            view.findViewById(R.id.textView).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            ((TextView) view.findViewById(R.id.textView)).setText(R.string.net_error);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The value itself does not matter. Any emission on the refresh trigger asks
                    // the view model to load again.
                    retryLiveData.setValue(null);
                }
            });
            return new RetryViewHolder(view);
        }
    }

    private static class HotWordHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public HotWordHeaderViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.title);
            this.titleView.setText(R.string.search_hot_word);
            this.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.hot_word, 0, 0, 0);
            // The title background uses the theme's colorPrimary, the same color resource that
            // fills the RecyclerView background.
            this.titleView.setBackground(new ColorDrawable(ThemeColors.resolveColorAttr(itemView.getContext(), R.attr.colorPrimary)));
            this.titleView.setPaddingRelative(DensityUtils.dpToPx(itemView.getContext(), 16.0f), this.titleView.getPaddingTop(), this.titleView.getPaddingEnd(), this.titleView.getPaddingBottom());
            itemView.findViewById(R.id.split).setVisibility(View.VISIBLE);
        }

        public static RecyclerView.ViewHolder createHeader(ViewGroup parent) {
            // Inflated without a parent, so the XML root's layout_ attributes are not applied and
            // RecyclerView assigns its default layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header, null);
            return new HotWordHeaderViewHolder(view);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class TextItemViewHolder extends RecyclerView.ViewHolder {
        private SearchHistoryListener listener;
        private TextView textView;

        public TextItemViewHolder(View itemView, SearchHistoryListener listener) {
            super(itemView);
            // The item view must be the TextView itself, which is how createTextItem builds it.
            this.textView = (TextView) itemView;
            // TEXT_ALIGNMENT_VIEW_START makes the alignment follow the layout direction.
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            // Fixed text color. Single-line text with an end ellipsis keeps long keywords inside
            // their half-width cell.
            this.textView.setTextColor(-13421773);
            this.textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            this.textView.setSingleLine(true);
            this.textView.setEllipsize(TextUtils.TruncateAt.END);
            this.listener = listener;
        }

        public static RecyclerView.ViewHolder createTextItem(ViewGroup parent, SearchHistoryListener listener) {
            TextView textView = new TextView(parent.getContext());
            // Each keyword cell is 40dp tall with 16dp horizontal padding and the
            // content_vertical_margin dimension as vertical padding.
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(parent.getContext(), 40.0f)));
            int horizontal = DensityUtils.dpToPx(textView.getContext(), 16.0f);
            int vertical = DensityUtils.getDimensionPx(textView.getContext(), R.dimen.content_vertical_margin);
            textView.setPadding(horizontal, vertical, horizontal, vertical);
            return new TextItemViewHolder(textView, listener);
        }

        public void bind(final String item) {
            this.textView.setText(item);
            // The click listener is set again on every bind because a reused holder may show a
            // different keyword. A null listener makes the tap do nothing.
            this.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextItemViewHolder.this.listener != null) {
                        TextItemViewHolder.this.listener.onKeywordSelected(item);
                    }
                }
            });
        }
    }

    /**
     * An inner, non-static class so it can read the outer adapter's data offset.
     */
    private class DividerDecoration extends RecyclerView.ItemDecoration {
        private Rect bounds;
        private final int dividerInset;
        private Drawable horizontalDivider;
        private Drawable verticalDivider;

        public DividerDecoration(Context context) {
            // The intrinsic sizes of these drawables set the divider thickness, both for the item
            // offsets and for drawing.
            this.horizontalDivider = DrawableFactory.createRectDrawable(-1447447);
            this.verticalDivider = DrawableFactory.createRectDrawable(-1447447);
            this.bounds = new Rect();
            // 8dp inset applied to the outer end of each horizontal divider.
            this.dividerInset = DensityUtils.dpToPx(context, 8.0f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Rows before the data offset get no space. Before SUCCESS that covers every row.
            if (parent.getChildAdapterPosition(view) < SearchHotWordList.this.adapter.getDataOffset()) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            int type = getDecorationType(view);
            // The first column reserves only bottom space for the horizontal line. The second
            // column also reserves room for the vertical line on its start side: on the left, or
            // on the right in an Arabic layout. A type of -1 reserves nothing.
            if (type == 0) {
                outRect.set(0, 0, 0, this.horizontalDivider.getIntrinsicHeight());
            } else if (type != 1) {
                outRect.set(0, 0, 0, 0);
            } else if (!ArabicCheck.isArabic(view.getContext())) {
                outRect.set(this.verticalDivider.getIntrinsicWidth(), 0, 0, this.horizontalDivider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, this.verticalDivider.getIntrinsicWidth(), this.horizontalDivider.getIntrinsicHeight());
            }
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            int childCount = parent.getChildCount();
            // Only children that are currently attached are decorated.
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (parent.getChildAdapterPosition(child) >= SearchHotWordList.this.adapter.getDataOffset()) {
                    int type = getDecorationType(child);
                    if (type == 0) {
                        drawHorizontalDivider(0, canvas, parent, child);
                    } else if (type == 1) {
                        drawHorizontalDivider(1, canvas, parent, child);
                        drawVerticalDivider(canvas, parent, child);
                    }
                }
            }
        }

        // Returns the column (0 or 1) of a single-span grid item, otherwise -1
        private int getDecorationType(View view) {
            // The span index and span size come from the GridLayoutManager params, which are
            // filled in during layout.
            int position = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            int spanSize = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanSize();
            // INVALID_SPAN_ID marks a view that has not been assigned a span yet. It is treated
            // like a full-width row and gets no decoration.
            if (position != GridLayoutManager.LayoutParams.INVALID_SPAN_ID && spanSize < 2) {
                if (position == 0) {
                    return 0;
                }
                if (position == 1) {
                    return 1;
                }
            }
            return -1;
        }

        private void drawHorizontalDivider(int position, Canvas canvas, RecyclerView parent, View child) {
            parent.getDecoratedBoundsWithMargins(child, this.bounds);
            // The translation is added so the line follows the item during animations.
            int bottom = this.bounds.bottom + Math.round(child.getTranslationY());
            int top = bottom - this.horizontalDivider.getIntrinsicHeight();
            if (!ArabicCheck.isArabic(child.getContext())) {
                // In a left-to-right layout the first column's line starts 8dp in from the left
                // edge and the second column's line stops 8dp short of the right edge, so the two
                // join across the middle. In Arabic the first column sits on the right, so the
                // insets are swapped.
                this.horizontalDivider.setBounds(this.bounds.left + (position == 0 ? this.dividerInset : 0), top, this.bounds.right - (position == 1 ? this.dividerInset : 0), bottom);
            } else {
                this.horizontalDivider.setBounds(this.bounds.left + (position == 1 ? this.dividerInset : 0), top, this.bounds.right - (position == 0 ? this.dividerInset : 0), bottom);
            }
            this.horizontalDivider.draw(canvas);
        }

        private void drawVerticalDivider(Canvas canvas, RecyclerView parent, View child) {
            parent.getDecoratedBoundsWithMargins(child, this.bounds);
            this.bounds.offset(Math.round(child.getTranslationX()), Math.round(child.getTranslationY()));
            // The vertical line is shortened by 8dp at both the top and the bottom of the cell.
            int top = this.bounds.top + DensityUtils.dpToPx(child.getContext(), 8.0f);
            int bottom = this.bounds.bottom - DensityUtils.dpToPx(child.getContext(), 8.0f);
            // Drawn on the start edge of the second-column cell, which is the left edge or the
            // right edge in Arabic. This matches the space reserved in getItemOffsets.
            if (!ArabicCheck.isArabic(child.getContext())) {
                int left = this.bounds.left;
                int right = this.bounds.left + this.verticalDivider.getIntrinsicWidth();
                this.verticalDivider.setBounds(left, top, right, bottom);
            } else {
                int right = this.bounds.right;
                int left = this.bounds.right - this.verticalDivider.getIntrinsicWidth();
                this.verticalDivider.setBounds(left, top, right, bottom);
            }
            this.verticalDivider.draw(canvas);
        }
    }
}
