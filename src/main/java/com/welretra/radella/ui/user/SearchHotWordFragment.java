/*
 * Search start page that shows the saved search history above a grid of hot words.
 * createContentView builds a SearchHotWordList, installs a SearchHistoryView as its header, and
 * attaches the list's RecyclerView to the inflated root. Picks from both the history and the hot
 * words call search on the host SearchActivity. Hot words load in onLazyLoad, and the history is
 * read again each time the fragment is shown after being hidden.
 */
package com.welretra.radella.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.welretra.radella.R;

public class SearchHotWordFragment extends BaseEventFragment {
    private SearchHotWordList hotWordList;
    private SearchHistoryView historyView;

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root must be a LinearLayout. attachTo appends the list's RecyclerView to
        // it.
        ViewGroup rootView = (LinearLayout) inflater.inflate(R.layout.search_hotword_fragment, container, false);
        this.hotWordList = new SearchHotWordList(this);
        this.historyView = new SearchHistoryView(requireContext());
        this.historyView.setSearchListener(new SearchHistoryView.SearchHistoryListener() {
            @Override
            public final void onKeywordSelected(String keyword) {
                SearchHotWordFragment.this.onHistorySelected(keyword);
            }
        });
        // The history view becomes adapter position 0, above the hot-word title.
        this.hotWordList.setHeaderView(this.historyView);
        this.hotWordList.setKeywordListener(new SearchHistoryView.SearchHistoryListener() {
            @Override
            public final void onKeywordSelected(String keyword) {
                SearchHotWordFragment.this.onHotWordSelected(keyword);
            }
        });
        this.hotWordList.attachTo(rootView);
        return rootView;
    }

    /**
     * Both history picks and hot-word picks cast the result of getActivity() to SearchActivity. Any other
     * type throws ClassCastException.
     */
    private void onHistorySelected(String keyword) {
        ((SearchActivity) getActivity()).search(keyword);
    }

    private void onHotWordSelected(String keyword) {
        ((SearchActivity) getActivity()).search(keyword);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Calls the view model's refreshIfNeeded, so the view model decides whether a new load
        // starts.
        this.hotWordList.refresh();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean state) {
        super.onHiddenChanged(state);
        // A false state means the fragment is now visible. The history is read from the repository
        // again so that changes made while it was hidden show up.
        if (!state) {
            this.historyView.reload();
        }
    }
}
