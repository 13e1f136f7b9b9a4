/*
 * Supplies the comment tab of the notice screen: a fixed type code, title, cell layout and tip
 * strings, plus a sub-content line on each cell. Tapping a cell opens a reply dialog for that
 * comment, or closes one that is already open. The tab registers itself as the dialog's callback,
 * so a finished publish clears the stored dialog and may show a toast.
 */
package com.welretra.radella.ui.notice.tabs;

import app.locale.ToastUtil;

import com.sytavik.welretra.protocol.model.NoticeItem;
import com.sytavik.welretra.protocol.model.PostCommentInfo;
import com.welretra.radella.R;
import com.welretra.radella.ui.notice.NoticeFragment;
import com.welretra.radella.ui.notice.UINoticeCell;
import com.welretra.radella.ui.post.postdetail.CommentPublishFragment;

public class CommentNoticeTab extends NoticeFragment implements CommentPublishFragment.CommentPublishCallback{
    /**
     * Holds the open reply dialog, or null; shouldInterceptClick uses it to choose between opening
     * and closing, and onPublishResult clears it.
     */
    private CommentPublishFragment commentDialog;

    @Override
    protected int getType() {
        return 1;
    }

    @Override
    public int getTabTitle() {
        return R.string.notice_seg_cmt;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.cell_notice_cmt;
    }

    @Override
    public int getNoticeTipRes(boolean myPost) {
        if (myPost) {
            return R.string.notice_cmt_mypost;
        }
        return R.string.notice_cmt_mycmt;
    }

    @Override
    public void onBindExtra(UINoticeCell cell, NoticeItem item) {
        cell.setSubContent(item.subContent);
    }

    @Override
    public boolean shouldInterceptClick(UINoticeCell cell, NoticeItem item) {
        // A tap while a dialog is open only closes it, and the click is still consumed.
        if (commentDialog != null) {
            commentDialog.dismiss();
            commentDialog = null;
            return true;
        }

        // Copies the notice's author and comment fields so the dialog replies to that comment on
        // the notice's post.
        PostCommentInfo reply = new PostCommentInfo();
        reply.userid = item.userid;
        reply.nickname = item.nickname;
        reply.headicon = item.headicon;
        reply.content = item.content;
        reply.commentid = item.commentid;
        commentDialog = CommentPublishFragment.newInstance(item.postid, item.posteruserid, reply);
        commentDialog.setCallback(this);
        commentDialog.show(getActivity().getSupportFragmentManager());
        return true;
    }

    @Override
    public void onPublishStart() {
        //ignore
    }

    @Override
    public void onPublishResult(boolean success, PostCommentInfo responseComment) {
        commentDialog = null;
        // The toast appears only after a successful publish; a failure only clears the dialog
        // reference.
        if (success) {
            ToastUtil.showToastRes(getActivity(), success ? R.string.comment_post_success : R.string.comment_post_fail);
        }
    }
}
