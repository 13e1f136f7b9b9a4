/*
 * Shows a vertical list of saved search keywords, read from SearchHistoryRepository each time the
 * view is attached or reload() is called. The query runs on the io scheduler and the result is
 * delivered on the main thread, where existing rows are rebound, missing rows are inflated and
 * extra rows are removed. Tapping a row writes the keyword back to the repository and passes it to
 * the listener. Tapping its delete control removes the keyword from the repository and from the
 * layout. Subscriptions live in a CompositeDisposable that is disposed on detach and replaced on
 * the next attach.
 */
package com.welretra.radella.ui.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.sytavik.welretra.repository.SearchHistoryRepository;
import com.welretra.radella.R;
import com.welretra.radella.util.DensityUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class SearchHistoryView extends LinearLayout {
    /**
     * Disposed in onDetachedFromWindow. A disposed CompositeDisposable immediately disposes
     * anything added to it afterwards, so onAttachedToWindow swaps in a new one before loading.
     */
    private CompositeDisposable disposables;
    private SearchHistoryListener listener;
    private SearchHistoryRepository repository;

    public interface SearchHistoryListener {
        void onKeywordSelected(String keyword);
    }

    public SearchHistoryView(Context context) {
        super(context);
        setup();
    }

    /**
     * Shared by all four constructors. The repository is built from this view's context.
     */
    private void setup() {
        setOrientation(LinearLayout.VERTICAL);
        this.repository = new SearchHistoryRepository(getContext());
        this.disposables = new CompositeDisposable();
    }

    private void loadHistory() {
        // The repository is read on an io thread and the result is observed on the main thread,
        // because onHistoryLoaded changes views.
        this.disposables.add(this.repository.getHistory().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public final void accept(Object history) {
                SearchHistoryView.this.onHistoryLoaded((List) history);
            }
        }));
    }

    private void onHistoryLoaded(List list) {
        // An empty history hides the whole view, so no gray block is left behind.
        if (list.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        // The gray background is applied only when there is history to show.
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_gray));
        renderHistory(list);
    }

    /**
     * Rebinds rows to match the list. With 5 existing rows and 3 keywords, rows 0 to 2 are rebound
     * and removeViews(3, 2) drops the other two. With 2 rows and 4 keywords, rows 2 and 3 are
     * inflated and added.
     */
    private void renderHistory(List<String> history) {
        ViewGroup viewGroup;
        LayoutInflater from = LayoutInflater.from(getContext());
        // Reuse existing rows, inflate missing ones and drop the surplus afterwards
        for (int i = 0; i < history.size(); i++) {
            if (i < getChildCount()) {
                viewGroup = (ViewGroup) getChildAt(i);
            } else {
                viewGroup = (ViewGroup) from.inflate(R.layout.search_history_row, this, false);
                addView(viewGroup, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            TextView tv = viewGroup.findViewById(R.id.history);
            final String keyword = history.get(i);
            tv.setText(keyword);
            // Listeners are set again for every row because a reused row may have shown a
            // different keyword. The final copy lets the delete listener remove exactly this row.
            final ViewGroup finalViewGroup = viewGroup;
            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SearchHistoryView.this.onHistoryClicked(keyword, view);
                }
            });
            finalViewGroup.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SearchHistoryView.this.onHistoryDeleted(keyword, finalViewGroup, view);
                }
            });
            // The last row hides its split line with View.INVISIBLE, which keeps the row
            // height unchanged.
            if (i == history.size() - 1) {
                viewGroup.findViewById(R.id.split).setVisibility(View.INVISIBLE);
            } else {
                viewGroup.findViewById(R.id.split).setVisibility(View.VISIBLE);
            }
        }
        if (history.size() < getChildCount()) {
            removeViews(history.size(), getChildCount() - history.size());
        }
        // Adds 10dp of bottom padding below the last row.
        setPadding(0, 0, 0, DensityUtils.dpToPx(getContext(), 10.0f));
    }

    private void onHistoryClicked(String keyword, View v) {
        // The picked keyword is written to the repository again before the listener is told about
        // it.
        this.repository.addHistory(keyword);
        if (this.listener != null) {
            this.listener.onKeywordSelected(keyword);
        }
    }

    /**
     * Deletion changes the layout directly, with no reload. The split lines are then reapplied so
     * that the new last row hides its line: deleting the last of 3 rows makes the middle row hide
     * its split. When no rows remain, the view is hidden.
     */
    private void onHistoryDeleted(String keyword, ViewGroup viewGroup, View v) {
        this.repository.removeHistory(keyword);
        removeView(viewGroup);
        if (getChildCount() > 0) {
            for (int j = 0; j < getChildCount(); j++) {
                View childView = getChildAt(j);
                if (j == getChildCount() - 1) {
                    childView.findViewById(R.id.split).setVisibility(View.INVISIBLE);
                } else {
                    childView.findViewById(R.id.split).setVisibility(View.VISIBLE);
                }
            }
            return;
        }
        setVisibility(View.GONE);
    }

    public SearchHistoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public SearchHistoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    @RequiresApi(api = 21)
    public SearchHistoryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replaces a composite disposed by an earlier detach, so the new load subscription is not
        // disposed the moment it is added.
        if (this.disposables.isDisposed()) {
            this.disposables = new CompositeDisposable();
        }
        loadHistory();
    }

    /**
     * Queries the repository again without waiting for a reattach.
     */
    public void reload() {
        loadHistory();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disposing cancels any pending load, so no result is delivered to a detached view.
        this.disposables.dispose();
    }

    public void setSearchListener(SearchHistoryListener listener) {
        this.listener = listener;
    }
}
