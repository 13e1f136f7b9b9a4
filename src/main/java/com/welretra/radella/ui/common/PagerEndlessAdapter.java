/*
 * Pages through data whose source reports the current page and the total number of pages. The
 * start page replaces all data and re-arms the scroll listener, and later pages are appended. Once
 * the current page reaches the total, loading stops. Load-more requests ask for the current page
 * plus one.
 */
package com.welretra.radella.ui.common;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 为那些有返回分页信息的分页加载适配器
 */
public abstract class PagerEndlessAdapter<T, VH extends RecyclerView.ViewHolder> extends EndlessAdapter<T, VH> {
    public static final String TAG = PagerEndlessAdapter.class.getSimpleName();

    private int mCurrentPage;
    private int mTotalPages;
    private int mStartIndex = 1;
    private onPageLoadMoreListener mOnPageLoadMoreListener;

    public PagerEndlessAdapter(int startIndex) {
        mStartIndex = startIndex;
    }

    public void appendData(List<T> list, int page, int totalPage) {
        // Counters are updated before the data so the check below uses the new values; page 3 of 3
        // stops loading, page 2 of 3 does not.
        updatePage(page, totalPage);

        if (page == mStartIndex) {
            appendDataAndClean(list);
            prepareLoadMore();
        } else {
            appendData(list);
        }

        if (mCurrentPage >= mTotalPages) {
            stopLoadMore();
        }
    }

    @Override
    public void cleanData() {
        // Both counters return to the start index, so the next load-more request asks for the page
        // after the start.
        mCurrentPage = mStartIndex;
        mTotalPages = mStartIndex;
        super.cleanData();
    }

    public void setOnPageLoadMoreListener(final onPageLoadMoreListener listener) {
        mOnPageLoadMoreListener = listener;
        setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (mOnPageLoadMoreListener != null) {
                    mOnPageLoadMoreListener.onLoadMore(mCurrentPage + 1);
                }
            }
        });
    }

    private void updatePage(int page, int totalPage) {
        mCurrentPage = page;
        mTotalPages = totalPage;
    }

    public interface onPageLoadMoreListener {
        void onLoadMore(int nextPage);
    }

}
