/*
 * Shows each comment of a post as one row of a RecyclerView, as a MultiTypeAdapter provider for
 * PostCommentInfo items. The row shows the avatar, nickname, relative time, content with clickable
 * @mentions, an optional quoted comment and a like count. onBind hands each item to its holder,
 * whose bind fills the views and replaces every click listener with one bound to that item. Reply,
 * praise and delete taps pass a login check first and then go to the CommentActionListener given
 * through setActionListener. The adapter itself only reads like state from LikeManager. A long
 * press opens a popup with copy, and its delete item appears only for certain users.
 */
package com.welretra.radella.ui.post.postdetail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.im.ContactsManager;
import app.userinfo.UserInfoCache;

import com.sytavik.welretra.protocol.model.PostCommentInfo;
import com.welretra.radella.R;
import com.welretra.radella.cache.LikeManager;
import com.welretra.radella.common.LoginGuard;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.user.UserMainActivity;
import com.welretra.radella.ui.widget.MentionTextParser;
import com.welretra.radella.ui.widget.HighlightLinkMovement;
import com.welretra.radella.ui.widget.PlainLinkStyle;
import com.welretra.radella.ui.widget.PulseScaleAnimation;
import com.welretra.radella.util.DateUtils;
import com.welretra.radella.util.ViewUtils;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserNicknameView;
import com.welretra.uikit.UserPortraitView;

public class CommentAdapter extends MultiTypeAdapter.ItemProvider<CommentAdapter.CommentViewHolder, PostCommentInfo> {

    /**
     * Compared with each comment's userid in bind to show the author badge, and with the logged-in
     * user's id to decide whether the delete item is offered.
     */
    private long currentUserId;
    /**
     * Receives praise, reply and delete actions; while it is null, every click that would call it
     * does nothing beyond the login check.
     */
    private CommentActionListener actionListener;

    /**
     * Shared by the mention spans of every row: tapping a mention opens that user's page using the
     * id held in the range, while topic taps are ignored.
     */
    private MentionTextParser.QuoteClickListener mentionSpanListener = new MentionTextParser.QuoteClickListener() {

        @Override
        public void onMentionClick(MentionTextParser.QuoteRange range) {
            UserMainActivity.launch(range.info.identity);
        }

        @Override
        public void onTopicClick(MentionTextParser.QuoteRange range) {
            // Do nothing.
        }

    };
    /**
     * Passed with the listener to MentionTextParser.toSpannable to style the mention spans of
     * every row.
     */
    private MentionTextParser.QuoteStyler mentionSpanHandler = new PlainLinkStyle(null);

    public CommentAdapter(long currentUserId) {
        this.currentUserId = currentUserId;
    }

    /**
     * MultiTypeAdapter uses this test to route PostCommentInfo items, and only those, to this
     * provider.
     */
    @Override
    public boolean accepts(Object item) {
        return item instanceof PostCommentInfo;
    }

    @Override
    public CommentViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout params of the row's root are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_comment_item, parent, false);
        return new CommentViewHolder(view);
    }

    /**
     * All binding lives in the holder so its listeners can capture the item; position is not used.
     */
    @Override
    public void onBind(PostCommentInfo item, CommentViewHolder holder, int position) {
        holder.bind(item);
    }

    /**
     *
     * @param info 评论对象
     * @return 点赞数
     */
    private int getLikeCount(PostCommentInfo info) {
        // Covers a like made locally that the item's count does not yet include: with likecount 0
        // and LikeManager reporting the comment liked, it shows 1 instead of 0; any nonzero count
        // is shown as it is, liked or not.
        if(info.likecount == 0 && LikeManager.getInstance().isCommentLikedById(info.commentid)) {
            return 1;
        } else {
            return info.likecount;
        }
    }

    /**
     * Finds the row's views once in the constructor; bind fills them and replaces every click
     * listener, so a recycled holder does not keep listeners acting on an earlier item.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        private UserPortraitView avatarView;
        private TextView timeView;
        private UserNicknameView nicknameView;
        private TextView contentView;
        private View praiseLayout;
        private ImageView praiseImage;
        private TextView praiseCountView;
        private ImageView commentImage;
        private TextView quoteContentView;
        private View quoteLayout;
        private View authorBadgeView;
        private View itemLayout;

        public CommentViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.comment_item_layout);
            avatarView = itemView.findViewById(R.id.avatar);
            avatarView.glideConfig = UrlImageView.GlideConfig.forContext(avatarView.getContext());
            nicknameView = itemView.findViewById(R.id.userNick);
            timeView = itemView.findViewById(R.id.times);
            contentView = itemView.findViewById(R.id.comment_content);
            praiseLayout = itemView.findViewById(R.id.praise_layout);
            praiseImage = itemView.findViewById(R.id.praise_image);
            praiseCountView = itemView.findViewById(R.id.praise);
            commentImage = itemView.findViewById(R.id.comment);
            quoteContentView = itemView.findViewById(R.id.quote_comment_content);
            quoteLayout = itemView.findViewById(R.id.quote_layout);
            authorBadgeView = itemView.findViewById(R.id.author);
        }

        /**
         * Returns the content unchanged when it is empty or has no mention list, so plain comments
         * skip parsing.
         */
        private CharSequence buildContentText(PostCommentInfo info) {
            if (TextUtils.isEmpty(info.content)) return info.content;
            if (MentionTextParser.isNullOrEmpty(info.atnicknamelist)) return info.content;

            final MentionTextParser parser;
            // tmpAnalyzedContent holds the parser from an earlier bind of the same item; anything
            // else stored there is treated as absent.
            if (null != info.tmpAnalyzedContent
                    && info.tmpAnalyzedContent instanceof MentionTextParser) {
                parser = (MentionTextParser) info.tmpAnalyzedContent;
            } else {
                parser = null;
            }

            // The cached parser is reused only while isTextChanged reports the content unchanged;
            // otherwise the content is parsed again with its mention list.
            final MentionTextParser processor = null == parser || parser.isTextChanged(info.content) ? MentionTextParser.parse(info.content, info.atnicknamelist, null) : parser;

                // Storing the parser on the item lets a later bind of the same item, for example
                // after scrolling back, reuse it.
                info.tmpAnalyzedContent = processor;
                return processor.toSpannable(mentionSpanListener, mentionSpanHandler);
        }

        private CharSequence buildQuoteText(PostCommentInfo info) {
            // The nickname from UserInfoCache comes first; the one stored in the comment is used
            // only when the cache gives an empty name.
            String nickname = UserInfoCache.getInstance().getNickname(info.recommentuserid);
            if (TextUtils.isEmpty(nickname)) nickname = info.recommentusernickname;

            // With no nickname at all, the quoted text is shown plain, without a clickable name.
            if (TextUtils.isEmpty(nickname)) return info.recontent;

            Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
            // For nickname "Ann" and quoted text "hi" this builds "Ann: hi", and the span below
            // covers characters 0 to 3, the name alone.
            Spannable span = spannableFactory.newSpannable(nickname + ": " + info.recontent);
            // Tapping the name opens the quoted user's page; the name is drawn in the quote colour
            // with its underline removed.
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    UserMainActivity.launch(info.recommentuserid);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(quoteContentView.getResources().getColor(R.color.quote_user_color));
                    ds.setUnderlineText(false);
                }
            }, 0, nickname.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            return span;
        }

        private void updatePraiseCount(PostCommentInfo info) {
            praiseCountView.setText(String.valueOf(getLikeCount(info)));
        }

        /**
         * Runs on every bind because each view and listener here depends on info; the quote block
         * is shown only when the comment quotes non-empty text.
         */
        public void bind(PostCommentInfo info) {
            avatarView.bindUser(info.userid, info.headicon);

            if (TextUtils.isEmpty(info.recontent)) {
                quoteLayout.setVisibility(View.GONE);
            } else {
                quoteLayout.setVisibility(View.VISIBLE);
            }

            nicknameView.bindUser(info.userid, info.nickname);

            // The badge appears only on comments whose userid equals the id given to the
            // constructor.
            if (info.userid == currentUserId) {
                authorBadgeView.setVisibility(View.VISIBLE);
            } else {
                authorBadgeView.setVisibility(View.GONE);
            }

            timeView.setText(DateUtils.formatRelativeTimeLocalized(timeView.getContext(), info.createtime));
            contentView.setText(buildContentText(info));
            contentView.setMovementMethod(HighlightLinkMovement.getInstance());

            // false means no pulse on bind; the count is also set directly here, apart from the
            // update that runs when the animation finishes.
            updatePraiseState(info, false);
            updatePraiseCount(info);

            quoteContentView.setText(buildQuoteText(info));
            quoteContentView.setMovementMethod(HighlightLinkMovement.getInstance());

            // Each listener below is a new instance capturing this info, so it always acts on the
            // comment currently bound.
            avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserMainActivity.launchWithTransition(avatarView, avatarView, info.userid);
                }
            });

            commentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // runIfLoggedIn is called with a null action and used only for its result; the
                    // reply goes out only when it returns true and a listener is set.
                    boolean loggedIn = LoginGuard.runIfLoggedIn(v, null);
                    if (loggedIn && null != actionListener) {
                        actionListener.onReply(info);
                    }
                }
            });

            quoteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean loggedIn = LoginGuard.runIfLoggedIn(v, null);
                    if (loggedIn && null != actionListener) {
                        // A reply to the quote targets the quoted comment, so a new
                        // PostCommentInfo is filled from the recomment fields instead of passing
                        // this comment.
                        PostCommentInfo quoteInfo = new PostCommentInfo();
                        quoteInfo.commentid = info.recommentid;
                        quoteInfo.userid = info.recommentuserid;
                        quoteInfo.content = info.recontent;
                        quoteInfo.nickname = info.recommentusernickname;
                        actionListener.onReply(quoteInfo);
                    }
                }
            });

            // The quoted text has its own click listener, so taps on it are forwarded to the quote
            // block and also reply to the quoted comment.
            quoteContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quoteLayout.callOnClick();
                }
            });

            praiseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean loggedIn = LoginGuard.runIfLoggedIn(v, null);
                    if (loggedIn && null != actionListener) {
                        actionListener.onPraise(info);
                        // Runs after onPraise, so it reads the like state that the listener left
                        // behind; the pulse plays only if LikeManager then reports the comment
                        // liked, so an unlike updates without it.
                        updatePraiseState(info, true);
                    }
                }
            });

            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (LoginGuard.runIfLoggedIn(v, null)) {
                        UserSessionManager application = UserSessionManager.getInstance(v.getContext());
                        // Delete is offered when the logged-in user wrote the comment, when that
                        // user's id equals the constructor id, or when ContactsManager marks that
                        // user as a customer user; everyone else gets copy only.
                        if (info.userid == application.getUserId() || currentUserId == application.getUserId() || ContactsManager.getInstance().isCustomerUser(application.getUserId())) {
                            showPopupMenu(nicknameView, info, true);
                        } else {
                            showPopupMenu(nicknameView, info, false);
                        }
                    }
                    // Returns true, so the long press is reported as consumed.
                    return true;
                }
            });

            // Long presses on the text go to the row, so they open the same menu.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // passing the long click to the comment item.
                    itemLayout.performLongClick();
                    // Returns false, so this view does not report the long press as consumed.
                    return false;
                }
            });

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean loggedIn = LoginGuard.runIfLoggedIn(v, null);
                    if (loggedIn && null != actionListener) {
                        actionListener.onReply(info);
                    }
                }
            });
        }

        /**
         * liked is read once before the animation, and the finish callback sets the image's
         * selected state and the count from it rather than setting them at once.
         */
        private void updatePraiseState(PostCommentInfo info, boolean animate) {
            final boolean liked = LikeManager.getInstance().isCommentLikedById(info.commentid);
            PulseScaleAnimation.startOrReset(praiseImage, new PulseScaleAnimation.OnAnimationFinishListener() {
                @Override
                public void onFinished() {
                    praiseImage.setSelected(liked);
                    updatePraiseCount(info);
                }
            }, liked && animate);
        }
    }

    /**
     * canDelete only toggles the delete item's visibility; the menu is anchored to the given view,
     * which bind passes as the nickname view.
     */
    private void showPopupMenu(View anchorView, final PostCommentInfo info, boolean canDelete) {
        PopupMenu popupMenu = new PopupMenu(ViewUtils.contextOf(anchorView), anchorView);
        popupMenu.getMenuInflater().inflate(R.menu.comment_item_action_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.copy:
                        // Copies only the comment's own text, not the quote or the nickname.
                        if (info != null) copyToClipboard(anchorView.getContext(), info.content);
                        break;
                    case R.id.delete:
                        if (null != actionListener) {
                            actionListener.onDelete(info);
                        }
                        break;
                }
                // Every item click is reported as handled, including ids not matched above.
                return true;
            }
        });
        popupMenu.getMenu().findItem(R.id.delete).setVisible(canDelete);
        popupMenu.show();
    }

    private void copyToClipboard(Context c, String content) {
        ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label and plain-text content.
        ClipData data = ClipData.newPlainText(null, content);
        cm.setPrimaryClip(data);
    }

    /**
     * May be set or replaced at any time; rows read the field when clicked, not when bound.
     */
    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The adapter only reports these actions; for praise, the row's icon and pulse follow whatever
     * LikeManager reports after onPraise returns.
     */
    public static interface CommentActionListener {
        void onPraise(PostCommentInfo info);
        void onReply(PostCommentInfo info);
        void onDelete(PostCommentInfo info);
    }
}
