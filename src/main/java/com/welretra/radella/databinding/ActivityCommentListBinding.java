/*
 * Looks up the comment screen's views once, in the constructor, and exposes the input, list,
 * emoji, keyboard, forward, reply and send views for the screen to wire up. Four setters turn
 * screen state into view state: enabling send, showing the disabled-channel and forward notices,
 * and showing the text of the comment being replied to. The reply text, forward notice and
 * disabled-channel views are private, so they change only through these setters.
 */
package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.CommentListBean;

/** Binding of layout activity_comment_list (written by hand: the members CommentListActivity uses). */
public class ActivityCommentListBinding extends ViewDataBinding {

    public final EditText commentInput;
    public final View commentList;
    public final View emojiconButton;
    public final FrameLayout emojiconContainer;
    public final ImageButton forwardButton;
    public final View keyboardButton;
    public final View replyLayout;
    public final View sendButton;
    private final TextView replyText;
    private final View forwardAlert;
    private final View channelDisabledView;

    public ActivityCommentListBinding(View root) {
        super(root);
        commentInput = root.findViewById(R.id.comment_input);
        commentList = root.findViewById(R.id.comment_list);
        emojiconButton = root.findViewById(R.id.emojicon_button);
        emojiconContainer = root.findViewById(R.id.emojicon_container);
        forwardButton = root.findViewById(R.id.forward_button);
        keyboardButton = root.findViewById(R.id.keyboard_button);
        replyLayout = root.findViewById(R.id.reply_layout);
        sendButton = root.findViewById(R.id.send_button);
        replyText = root.findViewById(R.id.reply_text);
        forwardAlert = root.findViewById(R.id.forward_alert);
        channelDisabledView = root.findViewById(R.id.channel_disabled);
    }

    /**
     * Only the button's enabled state changes; the input field is left as it is.
     */
    public void setCanSend(boolean canSend) {
        sendButton.setEnabled(canSend);
    }

    public void setChannelDisabled(boolean channelDisabled) {
        // GONE rather than INVISIBLE, so the hidden notice takes no space in the layout.
        channelDisabledView.setVisibility(channelDisabled ? View.VISIBLE : View.GONE);
    }

    public void setShowForwardAlert(boolean showForwardAlert) {
        forwardAlert.setVisibility(showForwardAlert ? View.VISIBLE : View.GONE);
    }

    public void setReplyComment(CommentListBean.CommentBean replyComment) {
        // A null comment clears the reply text; whether the reply layout is shown is left to the
        // caller.
        replyText.setText(replyComment == null ? null : replyComment.getContent());
    }
}
