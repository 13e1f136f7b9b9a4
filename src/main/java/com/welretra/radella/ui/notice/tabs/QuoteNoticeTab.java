/*
 * Supplies the quote tab with type code 2, its title and one tip string for both values of myPost,
 * and reuses the praise cell layout.
 */
package com.welretra.radella.ui.notice.tabs;

import com.sytavik.welretra.protocol.model.NoticeItem;
import com.welretra.radella.R;
import com.welretra.radella.ui.notice.NoticeFragment;
import com.welretra.radella.ui.notice.UINoticeCell;

public class QuoteNoticeTab extends NoticeFragment {
    @Override
    protected int getType() {
        return 2;
    }

    @Override
    public int getTabTitle() {
        return R.string.notice_seg_quote;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.cell_notice_praise;
    }

    @Override
    public int getNoticeTipRes(boolean myPost) {
        return R.string.notice_quote_me;
    }

    @Override
    public void onBindExtra(UINoticeCell cell, NoticeItem item) {
        // Items from a post and all other items get different content color pairs, so the two
        // kinds look different.
        if (item.isFromPost()) {
            cell.setContentColors(0xffffffff, 0xff333333);
        } else {
            cell.setContentColors(0xfff7f7f7, 0xff666666);
        }
    }
}
