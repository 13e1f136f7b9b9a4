/*
 * Supplies the praise tab of the notice screen with type code 0, its title, the praise cell layout
 * and a tip string that depends on whether the item is the user's own post.
 */
package com.welretra.radella.ui.notice.tabs;

import com.welretra.radella.R;
import com.welretra.radella.ui.notice.NoticeFragment;

public class PraiseNoticeTab extends NoticeFragment {

    @Override
    protected int getType() {
        return 0;
    }

    @Override
    public int getTabTitle() {
        return R.string.notice_seg_praise;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.cell_notice_praise;
    }

    @Override
    public int getNoticeTipRes(boolean myPost) {
        if (myPost) {
            return R.string.notice_praise_mypost;
        }
        return R.string.notice_praise_mycmt;
    }

}
