/*
 * Pages through data whose source gives no page count: a page shorter than the page size is taken
 * as the last one and detaches the scroll listener. The start index replaces all data and re-arms
 * loading. Each load-more request asks for the last received index plus one.
 */
package com.welretra.radella.ui.common;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 为那些没有返回分页信息的分页加载适配器
 */
@Keep
public abstract class FakePagerEndlessAdapter<T, VH extends RecyclerView.ViewHolder> extends EndlessAdapter<T, VH> {

    private int mCurrentIndex;
    private final int mStartIndex;
    private final int mPerPageCount;

    private PagerEndlessAdapter.onPageLoadMoreListener mOnPageLoadMoreListener;


    protected FakePagerEndlessAdapter(int perPageCount, int startIndex) {
        mPerPageCount = perPageCount;
        mStartIndex = startIndex;
        // -1 means no page has been received yet; reset restores it.
        mCurrentIndex = -1;
    }

    public void appendData(List<T> list, int index) {
        if (index == mStartIndex) {
            appendDataAndClean(list);
            prepareLoadMore();
        } else {
            super.appendData(list);
        }

        mCurrentIndex = index;

        // With a page size of 20, a page of 12 items stops loading while a full page of 20 keeps
        // it on; an empty page also stops it.
        if (list.size() < mPerPageCount) {
            stopLoadMore();
        }
    }

    public void onError() {
        // Hiding the footer lets the next scroll to the end trigger the same index again.
        setShowFooter(false);
    }

    public void reset() {
        mCurrentIndex = -1;
        super.cleanData();
    }

    public void setOnPageLoadMoreListener(PagerEndlessAdapter.onPageLoadMoreListener onPageLoadMoreListener) {
        mOnPageLoadMoreListener = onPageLoadMoreListener;

        setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (mOnPageLoadMoreListener != null) {
                    mOnPageLoadMoreListener.onLoadMore(mCurrentIndex + 1);
                }
            }
        });
    }
}
