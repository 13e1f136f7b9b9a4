/*
 * A post cell for a RecyclerView list that shows a set of images or one video, the post text, and
 * a row of action buttons, all placed on a ConstraintLayout in code. Callers bind content through
 * setImageContent or setVideoContent. Each builds a CellLayout that copies the current
 * constraints, stacks image rows or the video under the portrait button, puts the text and then
 * the divider below them, and applies the result in one step. Image sizes come from a per-cell
 * PrivateSpacing that follows the view width, and onSizeChanged reapplies only the sizes when the
 * width changes after media was bound. Clicks on child views, images, quotes, mentions and the
 * video's full-screen button are routed by view id to a CellEventListener wrapped in WeakDelegate.
 */
package com.welretra.radella.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.welretra.radella.R;
import com.welretra.radella.player.CardVideoView;
import com.welretra.radella.player.VideoPlaybackTracker;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserNicknameView;
import com.welretra.uikit.UserPortraitView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * T is the item type passed back on every delegate callback; the cell keeps only the last item
 * given to setUserInfo.
 */
public class UIPostCell<T> extends ConstraintLayout
        implements PostCell<T>, View.OnClickListener, View.OnLongClickListener, MentionTextParser.QuoteClickListener {
    /**
     * Shared by every cell in the process. obtainSpacingHelper creates it lazily from the first
     * caller's context and nothing in this class resets it.
     */
    private static SpacingCalculator sharedSpacingHelper;
    /**
     * Copied into each image view when it is created, into the video view when it is inflated, and
     * into the portrait by setGlideRes, so views created before setGlideRes keep the value they
     * got then.
     */
    private UrlImageView.GlideConfig glideRes = null;
    /**
     * Stays null until setListeners receives a non-null listener; every click handler returns
     * early while it is null.
     */
    private CellEventListener<T> cellDelegate = null;
    private PostCell.DataBindStrategy<T> dataBindStrategy;
    /**
     * The last item given to setUserInfo, stored even when no bind strategy is set, and passed
     * along with every delegate callback.
     */
    private T userInfo = null;
    /**
     * 私有间距计算工具类，辅助计算图片的宽高
     */
    private SpacingCalculator.PrivateSpacing privateSpacingCache;
    /**
     * 所有图片的点击监听，转发回代理对象
     *
     * @see #setDelegate(CellEventListener)
     */
    protected View.OnClickListener imageClickListener = v -> {
        if (cellDelegate == null) return;
        // Views using this listener come only from createImageView, so the cast holds; intTag is
        // the index written by bindImages.
        UrlImageView imgv = (UrlImageView) v;
        // The intTag value is the image's index, set in bindImages, so it serves as the starting
        // position.
        cellDelegate.onImageClick(UIPostCell.this, userInfo, UIPostCell.this.imageViews, imgv.intTag);
    };
    /**
     * 视频
     */
    private CardVideoView videoView;
    /**
     * 标识布局是否已经准备完成，该字段用于优化 {@link #onSizeChanged(int, int, int, int)} 方法的性能
     *
     * @see #onSizeChanged(int, int, int, int)
     */
    private boolean layoutPending = false;
    /*
     * 约束在内容下方的视图ID
     */
    private int dividerId = R.id.split_h_line;
    /**
     * 图片集合
     *
     * @see #setImageContent(List, List, CharSequence)
     * @see #layoutImages(UIPostCell.CellLayout, UrlImageView[])
     */
    protected ArrayList<UrlImageView> imageViews = new ArrayList<>(9);
    /**
     * Assigned in onFinishInflate and null before that, so getContentTextview and layoutContent
     * need a finished inflation.
     */
    protected TextView contentTextview = null;
    /**
     * 视频播放状态
     */
    public int videoIndex = 0;
    /**
     * Child views looked up once in onFinishInflate; the setters below write to them without null
     * checks, except the sharer views, which are optional.
     */
    private ImageView praiseIcon;
    private TextView praiseTipView;
    private TextView shareTextView;
    private TextView commentTextView;
    private View sharerTipView;
    private UserNicknameView sharerNicknameView;
    private UserPortraitView portraitView;
    private UserNicknameView accountNicknameView;
    private TextView dateTextView;
    private TextView placeTextView;
    private ImageView placeIconView;

    public UIPostCell(Context context) {
        super(context);
    }

    public UIPostCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIPostCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 获取间距计算辅助工具类
     *
     * @param view 目标视图，用于获取上下文对象
     * @return 唯一的实例对象
     */
    protected static SpacingCalculator obtainSpacingHelper(View view) {
        // Created once from the first caller's context and then reused by every later cell,
        // whatever context that cell has.
        if (sharedSpacingHelper == null)
            sharedSpacingHelper = new SpacingCalculator(view.getContext());
        return sharedSpacingHelper;
    }

    /**
     * 查找图标
     * @param idTowerID 按钮容器的ID
     * @return ImageView
     */
    private ImageView findIconView(int idTowerID) {
        // Each action button is a container that holds an icon_imgview child. The container must
        // exist in the layout, because the inner lookup is called on it directly.
        return findViewById(idTowerID).findViewById(R.id.icon_imgview);
    }

    /**
     * 查找描述的视图
     * @param idTowerID ID
     * @return TextView，描述的视图
     */
    private TextView findTipView(int idTowerID) {
        return findViewById(idTowerID).findViewById(R.id.tip_txtview);
    }

    @Override
    public void setPostType(int type) {
        // Passes the type together with the current item; without a strategy this does nothing, so
        // setDataBindStrategy must be called first.
        if (dataBindStrategy != null)
            dataBindStrategy.onBindWithPosition(userInfo, this, type);
    }

    protected TextView getContentTextview() {
        return contentTextview;
    }

    protected SpacingCalculator.PrivateSpacing getPrivateSpacing() {
        // One PrivateSpacing per cell, built on the shared SpacingCalculator; onSizeChanged feeds
        // it the new width and CellLayout reads it for image and video sizes.
        if (privateSpacingCache == null)
            privateSpacingCache = new SpacingCalculator.PrivateSpacing(obtainSpacingHelper(this));
        return privateSpacingCache;
    }

    protected CardVideoView getVideoView() {
        // Inflated once and reused. It gets a fresh id so ConstraintSet can target it, the current
        // glide config, and the full-screen handler.
        if (videoView == null) {
            videoView = (CardVideoView) LayoutInflater.from(getContext()).inflate(R.layout.cell_video_view, this, false);
            videoView.setId(generateUniqueId());
            videoView.setImageRes(glideRes);
            videoView.setFullScreenBtnClickListener(this::onVideoFullScreen);
        }
        // releaseVideo detaches the view, and layouts may change, so it is re-added whenever it
        // has no parent; callers always get a child of this cell.
        if (videoView.getParent() == null) {
            addView(videoView);
        }
        // videoIndex is copied into the view on each call, so a change to videoIndex only takes
        // effect the next time getVideoView runs.
        videoView.playbackStatus = videoIndex;
        return videoView;
    }

    protected UrlImageView getImageView(int index) {
        // An out-of-range index returns null instead of throwing; the layout switches ask only for
        // indexes below the current count.
        if (index >= 0 && index < imageViews.size())
            return imageViews.get(index);
        else return null;
    }

    protected UrlImageView createImageView() {
        // Each new image gets a unique id for constraints, crop scaling, the shared click listener
        // and is added as a direct child; it has no constraints until layoutImages runs.
        UrlImageView v = new UrlImageView(getContext());
        v.setId(generateUniqueId());
        v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        v.glideConfig = glideRes;
        v.setOnClickListener(imageClickListener);
        addView(v);
        // Transition names need API 21 or later; every image gets the same name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.setTransitionName("cell-imgv");
        }
        return v;
    }

    public boolean isVideoPlaying() {
        // Reports the video view's prepared state, and false when no video view exists.
        return videoView != null && videoView.isPrepared();
    }

    /**
     * 视频视图是否与该视频绑定
     */
    public boolean isVideoBoundTo(VideoPlaybackTracker tracker, boolean strict) {
        return videoView != null && videoView.isBoundTo(tracker, strict);
    }

    public UserPortraitView getPortraitView() {
        return portraitView;
    }

    @Override
    public void onClick(View v) {
        // setListeners gives child views this listener even when the delegate is null, so this
        // early return is what ignores those clicks.
        if (cellDelegate == null) return;
        switch (v.getId()) {
            case R.id.praise_btn:
                cellDelegate.onLikeClick(this, praiseIcon, userInfo);
                break;
            case R.id.share_btn:
                cellDelegate.onMenuClick(this, userInfo);
                break;
            case R.id.portrait_btn:
            case R.id.portrait_imgview:
            case R.id.account_txtview:
                cellDelegate.onPosterClick(this, userInfo);
                break;
            case R.id.comment_btn:
                cellDelegate.onCommentClick(this, userInfo);
                break;
            case R.id.sharer_txtview:
            case R.id.sharer_tipview:
                // Uses the uid that setSharer bound into the sharer nickname view.
                cellDelegate.onUserIdClick(this, sharerNicknameView.getUid());
                break;
            case R.id.more_menu:
                cellDelegate.onShowAlert(this, userInfo);
                break;
            default:
                // Any other view using this listener ends here. When setClickListeners receives
                // this cell, the cell root's own clicks also land here.
                cellDelegate.onCellRecycled(this, userInfo);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        // The lookups without null checks require content_view, the three action buttons,
        // portrait, account, date and place views in the inflated layout.
        super.onFinishInflate();
        contentTextview = findViewById(R.id.content_view);
        contentTextview.setMovementMethod(LinkMovementMethod.getInstance());
        // A long press copies the post text to the clipboard under the label PostTxt and consumes
        // the event; if the clipboard service is unavailable it returns false and the press is not
        // consumed.
        contentTextview.setOnLongClickListener(v -> {
            TextView textView = v instanceof TextView ? (TextView) v : null;
            ClipboardManager clipboardManager = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (textView != null && clipboardManager != null) {
                clipboardManager.setPrimaryClip(ClipData.newPlainText("PostTxt", textView.getText()));
                return true;
            }
            return false;
        });
        findIconView(R.id.comment_btn).setImageResource(R.mipmap.cell_cmt);
        findIconView(R.id.share_btn).setImageResource(R.mipmap.cell_share);
        shareTextView = findTipView(R.id.share_btn);
        commentTextView = findTipView(R.id.comment_btn);
        View praiseView = findViewById(R.id.praise_btn);
        praiseIcon = praiseView.findViewById(R.id.icon_imgview);
        praiseIcon.setImageResource(R.drawable.ic_cell_praise);
        praiseTipView = praiseView.findViewById(R.id.tip_txtview);
        // Only praise and portrait get long-click listeners here, matching the two ids handled in
        // onLongClick.
        praiseView.setOnLongClickListener(this);
        sharerNicknameView = findViewById(R.id.sharer_txtview);
        // The sharer row is optional. When it exists, sharer_txtview becomes the view constrained
        // directly under the content instead of split_h_line.
        if (sharerNicknameView != null) {
            sharerNicknameView.setOnClickListener(this);
            sharerTipView = findViewById(R.id.sharer_tipview);
            sharerTipView.setOnClickListener(this);
            dividerId = R.id.sharer_txtview;
        }
        portraitView = findViewById(R.id.portrait_imgview);
        accountNicknameView = findViewById(R.id.account_txtview);
        dateTextView = findViewById(R.id.date_txtview);
        placeTextView = findViewById(R.id.place_txtview);
        placeIconView = findViewById(R.id.place_icon);
        portraitView.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press so no click follows; unknown ids return false.
        if (cellDelegate == null) return false;
        switch (v.getId()) {
            case R.id.praise_btn:
                cellDelegate.onLikersClick(this, userInfo);
                break;
            case R.id.portrait_imgview:
                cellDelegate.onCellCopy(this, userInfo);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 没有发生变化，或者不在等待
        if (!getPrivateSpacing().update(w, obtainSpacingHelper(this)) || !layoutPending) return;
        // Copies the live constraints so applyConstraints changes only widths and heights and
        // keeps every existing connection.
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(this);
        applyConstraints(constraints);
        constraints.applyTo(this);
    }

    protected int generateUniqueId() {
        int id = View.generateViewId();
        // Retries recursively until the id is nonzero and not already used by a view inside this
        // cell.
        if (id == 0 || findViewById(id) != null) return generateUniqueId();
        return id;
    }

    protected void releaseVideo() {
        // Releases the player, detaches the view and drops the reference, so the next getVideoView
        // inflates a new one.
        if (videoView != null) {
            videoView.release();
            if (videoView.getParent() != null) {
                removeView(videoView);
            }
            videoView = null;
        }
    }

    public void setBlogDate(String date) {
        dateTextView.setText(date);
    }

    public void setCommentText(String comment) {
        commentTextView.setText(comment);
    }

    @Override
    public void setDataBindStrategy(PostCell.DataBindStrategy<T> dataBindStrategy) {
        this.dataBindStrategy = dataBindStrategy;
    }

    @Override
    public void setDelegate(CellEventListener<T> delegate) {
        // Passes no image listener, so WeakDelegate then drops image clicks, full-screen taps and
        // the default click branch.
        setListeners(delegate, null);
    }

    public void setDistance(String distance) {
        // Distance text shares the place text view and its icon.
        setPlace(distance);
    }

    public void setFollowableUserId(long userId) {
        FollowButton followButton = findViewById(R.id.follow_button);
        // The follow button is optional; the call is skipped when the layout lacks it.
        if (followButton == null) return;
        followButton.setUserId(userId);
    }

    @Override
    public void setGlideRes(UrlImageView.GlideConfig glideRes) {
        this.glideRes = glideRes;
        // The portrait is updated at once here, while image and video views only pick up the value
        // when they are created.
        portraitView.glideConfig = glideRes;
    }

    public void setPlace(String detail) {
        placeTextView.setText(detail);
        // Empty or null text makes the icon INVISIBLE rather than GONE, so the row keeps its
        // space.
        placeIconView.setVisibility(TextUtils.isEmpty(detail) ? INVISIBLE : VISIBLE);
    }

    public void setShareText(String share) {
        shareTextView.setText(share);
    }

    @Override
    public void setUserInfo(T userInfo) {
        this.userInfo = userInfo;
        if (dataBindStrategy != null)
            dataBindStrategy.onBind(userInfo, this);
    }

    public static UIPostCell inflate(LayoutInflater inflater, ViewGroup parent, @LayoutRes int layoutRes) {
        // The root of layoutRes must be a UIPostCell or the cast throws ClassCastException. The
        // parent supplies layout params only and the cell is not attached to it.
        return (UIPostCell) inflater.inflate(layoutRes, parent, false);
    }

    public static RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, @LayoutRes int layoutRes) {
        UIPostCell inflate = inflate(inflater, parent, layoutRes);
        // ViewHolder is abstract, so the cell is wrapped in an anonymous subclass.
        return new RecyclerView.ViewHolder(inflate) {};
    }

    @Override
    public void reset() {
        // Optional controls become GONE and ids missing from the layout are skipped. split_h_line
        // becomes INVISIBLE, so it still takes up space, and it must exist or the next line
        // throws.
        hideViews(R.id.share_btn, R.id.praise_btn, R.id.comment_btn, R.id.cell_space_view, R.id.follow_button);
        View view = findViewById(R.id.split_h_line);
        view.setVisibility(INVISIBLE);
    }

    /**
     * 设置所有的监听行为，无论是视图的点击，还是行为监听器，均需要经过这个函数设置。
     * 它会保证 Cell 的默认行为。
     */
    @Override
    public void setListeners(CellEventListener<T> delegate, PostCell.ImageListener<T> imageDelegate) {
        // A non-null delegate is wrapped with the image listener: the delegate is held strongly
        // and the image listener weakly. A null delegate clears both.
        if (delegate != null)
            this.cellDelegate = new WeakDelegate<>(delegate, imageDelegate);
        else this.cellDelegate = delegate;
        // Passing this cell makes the root clickable through onClick; passing null clears the root
        // listener, while the child buttons keep this cell as listener.
        setClickListeners(delegate != null ? this : null);
    }

    public void setSharer(long uid, String name) {
        if (sharerNicknameView != null) {
            // A uid of zero or below hides the sharer name and its tip, and the user is bound in
            // both cases.
            int visibility = uid > 0L ? VISIBLE : GONE;
            sharerNicknameView.setVisibility(visibility);
            sharerTipView.setVisibility(visibility);
            sharerNicknameView.bindUser(uid, name);
        }
    }

    public void setAccountInfo(long uid, String nickname) {
        accountNicknameView.bindUser(uid, nickname);
    }

    public void stopVideoIfHidden(boolean hidden) {
        // Only pauses; with hidden false nothing is resumed here.
        if (hidden) {
            CardVideoView videoView = this.videoView;
            if (videoView == null) return;
            videoView.pause();
        }
    }

    /**
     * Puts the child's top below the bottom of parentId, which may be any sibling used as an
     * anchor, not only the parent.
     */
    protected void constrainTop(int childId, int parentId, int margin, ConstraintSet constraints) {
        constraints.connect(childId, ConstraintSet.TOP, parentId, ConstraintSet.BOTTOM, margin);
    }

    /**
     * 连接基准视图的START与CHILD的START，END
     *
     * @param childId  子视图ID
     * @param parentId 基准视图的ID
     * @param margin   间距
     */
    protected void connectStart(int childId, int parentId, int margin, ConstraintSet constraints) {
        // Joining both start and end to the same reference centers a child of fixed width, and
        // stretches a child of width 0 across the reference with the margin on each side.
        constraints.connect(childId, ConstraintSet.START, parentId, ConstraintSet.START, margin);
        constraints.connect(childId, ConstraintSet.END, parentId, ConstraintSet.END, margin);
    }

    public void setPraise(String praise, boolean liked) {
        praiseTipView.setText(praise);
        // The liked state is shown through the icon's selected state.
        praiseIcon.setSelected(liked);
    }

    public void setPortraitInfo(String url, long uid) {
        portraitView.bindUser(uid, url);
    }

    @Override
    public void setLikeEnabled(boolean enabled) {
        // true releases the video and false only pauses it; without a video view nothing happens.
        if (videoView != null) {
            if (enabled) videoView.release();
            else videoView.pause();
        }
    }


    /**
     * 获取子图像集合
     *
     * @param fromIndex 从此下标开始
     * @param count     总共的数量
     * @return 返回从此刻开始，包括此刻下标为 {@code fromIndex} 的图像，其总长度是 {@code count}。
     * 超出总长度的，依旧返回{@code null}
     */
    protected UrlImageView[] subImageViews(int fromIndex, int count) {
        // The array always has length count, and slots past the end of imageViews stay null.
        // Example: with 5 images, fromIndex 3 and count 3 give images 3 and 4, then null.
        UrlImageView[] result = new UrlImageView[count];
        for (int i = 0, index; i < count; i++) {
            index = i + fromIndex;
            if (index >= imageViews.size()) return result;
            result[i] = imageViews.get(index);
        }
        return result;
    }

    /**
     * 布局多张图片视图，根据图片数量的不同，每一行可以摆放3张，2张或者1张。它会遵循以下规则：
     * <ul>
     * <li>单张图片将占据一行的宽度，宽度将与其兄弟视图或文本相同</li>
     * <li>横向排列的图片将保持一致的宽度，而且尽可能保持占满一行</li>
     * </ul>
     *
     * @param layout           用于约束布局
     * @param horizontalImages 一行横向摆放的图片数组，长度应为1，2或3
     */
    protected void layoutImages(CellLayout layout, UrlImageView... horizontalImages) {
        ConstraintSet constraints = layout.constraints;
        final int topAnchor = layout.anchorId;
        final int margin = layout.margin;
        // Width and height depend only on how many images share the row, so all images in one row
        // have the same size.
        final int w = layout.privateSpacing.sizeFor(horizontalImages.length, true);
        final int h = layout.privateSpacing.sizeFor(horizontalImages.length, false);
        // reference 0 equals ConstraintSet.PARENT_ID, so the first image is attached at the
        // parent's start with no margin. Each later image is attached to the previous image's end
        // with a gap of imageSpaceX.
        int reference = 0, anchorEdge = ConstraintSet.START, subMargin = 0;
        for (UrlImageView view : horizontalImages) {
            view.setOverrideSize(w, h);
            int id = view.getId();
            // Every image in the row hangs below the same anchor with the same margin, so the row
            // shares one top line.
            constrainTop(id, topAnchor, margin, constraints);
            constraints.constrainWidth(id, w);
            constraints.constrainHeight(id, h);
            constraints.connect(id, ConstraintSet.START, reference, anchorEdge, subMargin);
            subMargin = layout.spacingHelper.imageSpaceX;
            anchorEdge = ConstraintSet.END;
            reference = id;
        }
        // The next row, or the text, is anchored below this row's last image with a gap of
        // imageSpaceY. That works because all images in the row share one height.
        layout.withTop(reference)
                .withBottom(layout.spacingHelper.imageSpaceY);
    }

    /**
     * 将多张图片按照一行的样式布局
     *
     * @param constraints 布局的工具类
     * @param privateSpacing  用于计算私有的间距
     * @param horizontalImages 一行图片的数组
     */
    protected void layoutImageRow(ConstraintSet constraints, SpacingCalculator.PrivateSpacing privateSpacing, UrlImageView... horizontalImages) {
        // The size-only counterpart of layoutImages, used after a width change; it leaves all
        // connections untouched.
        final int w = privateSpacing.sizeFor(horizontalImages.length, true);
        final int h = privateSpacing.sizeFor(horizontalImages.length, false);
        for (UrlImageView view : horizontalImages) {
            view.setOverrideSize(w, h);
            constraints.constrainWidth(view.getId(), w);
            constraints.constrainHeight(view.getId(), h);
        }
    }

    /**
     * 从当前图像视图对象中移除处于指定下标之后的所有图像集合。比如 {@code startIndex} 参数指定的是 3，
     * 那么下标为3,4,5... 的图像均需要删除
     *
     * @param images     所有图像集合
     * @param startIndex 从此处开始删除图像
     */
    protected void removeImagesFrom(ArrayList<UrlImageView> images, int startIndex) {
        // Example: 5 images and startIndex 3 give removeCount 2, which removes indexes 3 and 4. A
        // startIndex at or past the size does nothing.
        final int removeCount = images.size() - startIndex;
        if (removeCount <= 0) return;
        // Views are detached from the cell first; clearing the subList view then removes the same
        // entries from the backing list.
        List<UrlImageView> sub = images.subList(startIndex, removeCount + startIndex);
        for (UrlImageView un : sub) {
            removeView(un);
        }
        sub.clear();
    }

    /**
     * 检查图像集合是否匹配，如果不匹配，视图对象会自动补充或移除至匹配
     *
     * @param views 需要检查的视图对象
     * @param infos 需要检查的图片信息对象
     * @return 返回一个布局对象，用于处理图片的布局，或者约束列表
     */
    protected CellLayout prepareImages(ArrayList<UrlImageView> views, List<UrlImgInfo> infos) {
        // A null info list counts as zero images, so every image view is removed.
        final int infoCount = infos != null ? infos.size() : 0;
        removeImagesFrom(views, infoCount);
        while (views.size() < infoCount) views.add(createImageView());
        // Layout starts anchored under portrait_btn with margin 0, so the first row hugs the
        // portrait button.
        CellLayout layout = new CellLayout(R.id.portrait_btn, 0);
        // The switch reads the imageViews field, which is the same list as views when called from
        // setImageContent.
        switch (imageViews.size()) {
            case 0: break;
            case 1:
                layoutImages(layout, getImageView(0)); break;
            case 2:
                layoutImages(layout, getImageView(0), getImageView(1)); break;
            case 3:
                // Three images make a full-width single row followed by a row of two.
                layoutImages(layout, getImageView(0));
                layoutImages(layout, getImageView(1), getImageView(2));
                break;
            // 超过3张，根据3张一行的规则，循环布局
            default:
                int totalCount = imageViews.size();
                // The first row takes the remainder so every later row holds three. Example: 7
                // images give rows of 1, 3, 3; 5 give 2, 3; 6 give 3, 3.
                int remain = totalCount % 3;
                if (remain == 0) remain = 3;
                int offset = 0;
                do {
                    layoutImages(layout, subImageViews(offset, remain));
                    offset += remain;
                    remain = 3;
                } while (offset < totalCount);
                break;
        }
        return layout;
    }

    /**
     * 为当前现有的视图对象布局，这也是为了防止对象的新值，没有重新布局
     *
     * @param constraints 该对象用于执行布局操作
     */
    protected void applyConstraints(ConstraintSet constraints) {
        // Repeats the row split of prepareImages but only sets sizes; the two switches must split
        // rows the same way, or images get sizes for a different row count after a resize.
        SpacingCalculator.PrivateSpacing privateSpacing = getPrivateSpacing();
        switch (imageViews.size()) {
            case 0: break;
            case 1:
                layoutImageRow(constraints, privateSpacing, getImageView(0)); break;
            case 2:
                layoutImageRow(constraints, privateSpacing, getImageView(0), getImageView(1)); break;
            case 3:
                layoutImageRow(constraints, privateSpacing, getImageView(0));
                layoutImageRow(constraints, privateSpacing, getImageView(1), getImageView(2));
                break;
            // 超过3张，根据3张一行的规则，循环布局
            default:
                int totalCount = imageViews.size();
                int remain = totalCount % 3;
                if (remain == 0) remain = 3;
                int offset = 0;
                do {
                    layoutImageRow(constraints, privateSpacing, subImageViews(offset, remain));
                    offset += remain;
                    remain = 3;
                } while (offset < totalCount);
                break;
        }
        // An attached video has its size recomputed from its cover image dimensions with the new
        // spacing.
        if (videoView != null && videoView.getParent() != null) {
            UrlImgInfo imgInfo = videoView.imgInfo;
            // This is only reached once the video has been bound, so imgInfo is read from the
            // bound video.
            Point p = getPrivateSpacing().pointFor(imgInfo.width, imgInfo.height);
            constraints.constrainWidth(videoView.getId(), p.x);
            constraints.constrainHeight(videoView.getId(), p.y);
        }
    }

    /**
     * 绑定图像集合
     *
     * @param views    需要绑定的视图
     * @param infos    需要绑定的图片信息对象集合
     * @param gifInfos gif图集合，用于判断小图标的显示
     */
    protected void bindImages(ArrayList<UrlImageView> views, List<UrlImgInfo> infos, List<UrlImgInfo> gifInfos) {
        // Loops over views, whose count prepareImages made equal to infos.size(); a null infos
        // list leaves views empty, so the loop never reads it.
        for (int i = 0; i < views.size(); i++) {
            UrlImageView img = views.get(i);
            UrlImgInfo info = infos.get(i);
            img.tag = info;
            // intTag is the index that imageClickListener passes on as the starting position.
            img.intTag = i;
            img.setStringUrl(info.stringUrl);
            img.setShowGifTip(isGifAt(gifInfos, i));
        }
    }

    /**
     * 在该列表中是否可以在 {@code index} 处找到GIF图片
     *
     * @param gifInfos 所有的GIF图片集合
     * @param index    下标，也可以暗示在所有图片集合{@code #imageViews}中的下标
     * @return true，存在GIF图片，否则返回false
     * @see #imageViews
     */
    private boolean isGifAt(List<UrlImgInfo> gifInfos, int index) {
        // GIF entries are matched to images by position; a null or shorter list means no GIF tip
        // for the missing indexes.
        return gifInfos != null && index < gifInfos.size() && gifInfos.get(index).isGif();
    }

    /**
     * 根据文本的布局样式，调整布局。每个Cell都会有这样那样的控件或文本信息，它们共同协助来布局，
     * 该方法会调整文本使用布局，比如图片、视频显示在文本之上，左右边距为子视图距离父布局的边距
     *
     * @param content 文本
     * @param layout  布局，用于约束其布局
     */
    protected void layoutContent(CharSequence content, CellLayout layout) {
        ConstraintSet constraints = layout.constraints;
        TextView contentView = getContentTextview();
        contentView.setText(content);
        // Non-empty text spans the parent minus textSpaceX on each side, because width 0 means
        // match constraint. It sits textSpaceY below the current anchor and becomes the new
        // anchor.
        if (!TextUtils.isEmpty(content)) {
            int contentId = contentView.getId();
            constraints.constrainWidth(contentId, 0);
            constraints.constrainHeight(contentId, ConstraintSet.WRAP_CONTENT);
            connectStart(contentId, ConstraintSet.PARENT_ID, layout.spacingHelper.textSpaceX, constraints);
            constrainTop(contentId, layout.anchorId, layout.spacingHelper.textSpaceY, constraints);
            layout.withTop(contentId);
        } else {
            // Empty text is pinned under portrait_btn with no margin and the anchor is left as it
            // was, so the divider follows the media directly.
            constrainTop(contentView.getId(), R.id.portrait_btn, 0, constraints);
        }
        // Runs in both branches on the text just set, turning web URLs into links that the
        // LinkMovementMethod from onFinishInflate makes clickable.
        Linkify.addLinks(contentView, Linkify.WEB_URLS);
    }

    /**
     * 设置图片的文本内容
     *
     * @param images    图片信息集合
     * @param gifImages 动态图信息集合
     * @param content   文本内容
     */
    public void setImageContent(List<UrlImgInfo> images, List<UrlImgInfo> gifImages, CharSequence content) {
        // A previous video is released first, because this path shows images only.
        releaseVideo();
        // Resize handling is armed only when there are images; for text alone onSizeChanged does
        // not reapply sizes.
        layoutPending = images != null && images.size() > 0;
        CellLayout layout = prepareImages(imageViews, images);
        bindImages(imageViews, images, gifImages);
        layoutContent(content, layout);
        // 间隔需要受影响
        constrainTop(dividerId, layout.anchorId, layout.spacingHelper.textSpaceY, layout.constraints);
        // Every constraint goes into one set, which is applied once here, after all image views
        // have been added as children.
        layout.applyConstraints();
    }

    /**
     * 准备视频布局，创建所需要的视频视图
     * @param vinfo     视频图片的信息
     * @param videoInfo 视频的信息
     * @return 一个新的 {@link CellLayout} 实例对象
     */
    protected CellLayout prepareVideo(UrlImgInfo vinfo, VideoPlaybackTracker videoInfo) {
        CellLayout layout = new CellLayout(R.id.portrait_btn, 0);
        // Without the cover image info, the video is removed and the layout stays anchored to the
        // portrait.
        if (vinfo == null) {
            releaseVideo();
            return layout;
        }
        int videoId = getVideoView().getId();
        ConstraintSet constraints = layout.constraints;
        // Centered horizontally under portrait_btn; its size comes from the cover image dimensions
        // through PrivateSpacing, and it becomes the anchor for the text.
        connectStart(videoId, ConstraintSet.PARENT_ID, 0, constraints);
        constrainTop(videoId, layout.anchorId, layout.margin, constraints);
        Point sized = layout.privateSpacing.pointFor(vinfo.width, vinfo.height);
        constraints.constrainWidth(videoId, sized.x);
        constraints.constrainHeight(videoId, sized.y);
        layout.withTop(videoId);
        return layout;
    }

    /**
     * 给视频设置布局
     *
     * @param vinfo            视频图片
     * @param videoInfo        视频的信息
     * @param videoOwnership   视频播放权
     * @param content          视频内容
     */
    public void setVideoContent(UrlImgInfo vinfo, VideoPlaybackTracker videoInfo, VideoPlaybackTracker.PlaybackOwnership videoOwnership,
                                CharSequence content) {
        // Resize handling needs both the cover info and the tracker. Removing from index 0 then
        // detaches every image view.
        this.layoutPending = vinfo != null && videoInfo != null;
        //  清除所有的图片视图
        removeImagesFrom(imageViews, 0);
        // 视频
        CellLayout layout = prepareVideo(vinfo, videoInfo);
        // 内容
        layoutContent(content, layout);
        // 间隔
        constrainTop(dividerId, layout.anchorId, layout.spacingHelper.textSpaceY, layout.constraints);
        // 应用
        layout.applyConstraints();
        // Binding comes after the constraints are applied. With null cover info, prepareVideo
        // already released the video, so this is skipped.
        if (videoView != null) videoView.bind(vinfo, videoInfo, videoOwnership);
    }

    @Override
    public boolean canToggle(boolean fullScreen) {
        // 正在播放，或者接着播放
        return videoView != null
                && (videoView.isPrepared()
                || (fullScreen && videoView.isValid()));
    }

    protected void hideViews(@IdRes int... hideId) {
       // Ids missing from the layout are skipped.
       for (int id : hideId) {
           View view = findViewById(id);
           if (view != null) view.setVisibility(GONE);
       }
    }

    public static @LayoutRes
    int getLayoutRes() {
        return R.layout.cell_post;
    }

    @Override
    public void onTopicClick(MentionTextParser.QuoteRange event) {
        // The quote info carried by the parsed range is forwarded as is.
        if (cellDelegate == null) return;
        cellDelegate.onQuoteClick(this, event.info);
    }

    @Override
    public void onMentionClick(MentionTextParser.QuoteRange event) {
        if (cellDelegate == null) return;
        // Mentions pass on the user id stored in the quote info.
        cellDelegate.onUserIdClick(this, event.info.identity);
    }


    /**
     * 约束布局对象，其持有一个通用的 {@link ConstraintSet} 实例对象，与此同时其记录了图片视图相关的
     * 间距对象
     *
     * @see SpacingCalculator
     */
    class CellLayout {
        /**
         * Each CellLayout works on its own copy of the cell's constraints; changes build up there
         * and reach the cell only through applyConstraints.
         */
        ConstraintSet constraints;
        SpacingCalculator spacingHelper;
        SpacingCalculator.PrivateSpacing privateSpacing;
        /**
         * 下一个视图对象顶部约束所依附的视图ID
         */
        int anchorId;
        /**
         * 可能作视图对象的存在于上个视图对象的距离
         */
        int margin;

        /**
         * The copy is taken here, so views added afterwards, such as new images or the video, get
         * constraints only from explicit calls on this set.
         */
        CellLayout(int anchorId, int margin) {
            this.anchorId = anchorId;
            this.margin = margin;
            constraints = new ConstraintSet();
            constraints.clone(UIPostCell.this);
            spacingHelper = obtainSpacingHelper(UIPostCell.this);
            privateSpacing = getPrivateSpacing();
        }

        /**
         * Sets the gap that the next view keeps below the anchor.
         */
        CellLayout withBottom(int margin) {
            this.margin = margin;
            return this;
        }

        CellLayout withTop(int anchorId) {
            this.anchorId = anchorId;
            return this;
        }

        /**
         * Replaces the cell's constraints with this set in one step.
         */
        void applyConstraints() {
            constraints.applyTo(UIPostCell.this);
        }
    }

    /**
     * 不持有强引用的事件传递对象
     *
     * @see WeakReference
     */
    private static class WeakDelegate<T> implements PostCell.CellEventListener<T> {
        /**
         * The main delegate is held strongly; only the image listener is held weakly, so it may be
         * collected while the cell lives, and the image callbacks then do nothing.
         */
        private CellEventListener<T> delegate;
        private WeakReference<ImageListener<T>> imageListenerRef;

        WeakDelegate(CellEventListener<T> delegate, ImageListener<T> imageDelegate) {
            this.delegate = delegate;
            this.imageListenerRef = new WeakReference<>(imageDelegate);
        }

        @Override
        public void onCellCopy(UIPostCell cell, T userInfo) {
            delegate.onCellCopy(cell, userInfo);
        }

        @Override
        public void onCommentClick(UIPostCell cell, T userInfo) {
            delegate.onCommentClick(cell, userInfo);
        }

        @Override
        public void onCellRecycled(UIPostCell cell, T userInfo) {
            // Goes to the image listener's onItemClick, not to the main delegate, and is dropped
            // when that listener is null or collected.
            if (imageListenerRef != null && imageListenerRef.get() != null)
                imageListenerRef.get().onItemClick(cell, userInfo);
        }

        @Override
        public void onMenuClick(UIPostCell cell, T userInfo) {
            delegate.onMenuClick(cell, userInfo);
        }

        @Override
        public void onShowAlert(UIPostCell cell, T userInfo) {
            delegate.onShowAlert(cell, userInfo);
        }

        @Override
        public void onPosterClick(UIPostCell cell, T userInfo) {
            delegate.onPosterClick(cell, userInfo);
        }

        @Override
        public void onLikersClick(UIPostCell cell, T userInfo) {
            delegate.onLikersClick(cell, userInfo);
        }

        @Override
        public void onLikeClick(UIPostCell cell, View praiseIcon, T userInfo) {
            delegate.onLikeClick(cell, praiseIcon, userInfo);
        }

        @Override
        public void onImageClick(UIPostCell cell, T userInfo, List imageViews, int initialPosition) {
            // Only the image listener receives image clicks, together with the cell's live image
            // list.
            if (imageListenerRef != null && imageListenerRef.get() != null)
                imageListenerRef.get().onImageClick(cell, userInfo, imageViews, initialPosition);
        }

        @Override
        public void onUserIdClick(UIPostCell cell, long id) {
            delegate.onUserIdClick(cell, id);
        }

        @Override
        public void onQuoteClick(UIPostCell cell, QuoteInfo quoteInfo) {
            delegate.onQuoteClick(cell, quoteInfo);
        }

        @Override
        public void onThumbnailLoaded(UIPostCell cell, T userInfo, long vtid, Bitmap thumb) {
            // Also mapped to onItemClick on the image listener; vtid and the bitmap are not passed
            // on.
            if (imageListenerRef != null && imageListenerRef.get() != null)
                imageListenerRef.get().onItemClick(cell, userInfo);
        }
    }

    private static class CellViewHolder extends RecyclerView.ViewHolder {

        public CellViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Child buttons always get this cell as listener and onClick routes them by id. The argument
     * only becomes the root cell's listener.
     */
    protected void setClickListeners(View.OnClickListener clickListeners) {
        final int[] ids = {
                R.id.share_btn, R.id.praise_btn, R.id.comment_btn, R.id.portrait_btn,
                R.id.more_menu, R.id.portrait_imgview, R.id.account_txtview
        };
        View sub;
        for (int id : ids) {
            sub = findViewById(id);
            // Ids missing from the layout are skipped.
            if (sub != null) sub.setOnClickListener(this);
        }
        setOnClickListener(clickListeners);
    }

    private void onVideoFullScreen(View v) {
        if (cellDelegate == null) return;
        // Full-screen taps reach the delegate as onThumbnailLoaded with id 0 and no bitmap, which
        // WeakDelegate turns into onItemClick on the image listener.
        cellDelegate.onThumbnailLoaded(this, userInfo, 0, null);
    }
}
