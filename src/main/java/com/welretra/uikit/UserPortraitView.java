/*
 * A circular avatar view bound to a user id, which draws the avatar, an optional frame image and a
 * badge from a BadgeRenderer. bindUserFull resets the frame, queues the fallback avatar after a
 * short delay and subscribes to UserInfoCache. The receiver then cancels that fallback and sets
 * the avatar, VIP level, live status and frame address. refreshAvatar loads the frame as a bitmap
 * into avatarBitmap, and onDraw clips the avatar to an inset region, draws the frame over the
 * whole canvas and the badge inside the inset.
 */
package com.welretra.uikit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.locale.UrlHelper;
import app.userinfo.BriefUserInfoListener;
import app.userinfo.UserInfoCache;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sytavik.welretra.protocol.model.BriefUserInfo;

import java.lang.ref.WeakReference;

public class UserPortraitView extends CircleUrlImageView {

    /**
     * 头像框内缩比例
     */
    static final double AVATAR_INSET_RATIO = 0.09415584415584416;

    /**
     * 用户信息接收器
     */
    private static class UserPortraitInfoReceiver implements BriefUserInfoListener {
        WeakReference<UserPortraitView> viewRef;

        UserPortraitInfoReceiver(UserPortraitView view) {
            viewRef = new WeakReference<>(view);
        }

        /**
         * @see BriefUserInfo
         */
        @Override
        public void receiveBriefUserInfo(BriefUserInfo briefInfo, int people) {
            UserPortraitView holder;
            if (viewRef != null){
                // 资源已在弱引用中
                holder = viewRef.get();
            } else {
                holder = null;
            }
            if (holder != null && briefInfo != null && briefInfo.userid == holder.uid) {
                // Cancels a fallback still queued by bindUserFull, so it cannot overwrite the
                // avatar set on the next line.
                holder.scheduleUrl((String) null);
                holder.setStringUrl(briefInfo.validThumbAvatarUrl());
                // setCurrentVipLevel forces 0 while the badge is hidden.
                holder.setCurrentVipLevel(briefInfo.viplevel);
                holder.setCurrentLiveStatus(briefInfo.livestatus);

                // 头像框更新
                holder.setOrnamentUrl(briefInfo.ornamenturl);
            }
        }
    }

    /**
     * 用户Vip渲染
     */
    private BadgeRenderer ornamentDrawer;
    private String previewOrnamentUrl; // 装备vip标记
    private String ornamentUrl; // vip 标记
    private int vipLevel; // VIP等级
    private boolean vipHidden; // VIP隐藏
    private int liveStatus; // 开播状态
    /**
     * Fallback avatar address waiting for pendingUrlTask; null or empty when nothing is queued.
     */
    private String pendingUrl;
    /**
     * Runs on the UI thread after the delay and clears pendingUrl once the load starts, marking
     * the queue as empty.
     */
    private Runnable pendingUrlTask = () -> {
        if (TextUtils.isEmpty(pendingUrl)) {
            return;
        }
        setStringUrl(pendingUrl);
        pendingUrl = null;
    };
    private boolean ornamentDisabled;
    private boolean plainFrame; // 扁平框 原样
    /**
     * UI
     *
     * @see #refreshAvatar
     */
    private Bitmap avatarBitmap;
    /**
     * Resolved frame address last requested by refreshAvatar, compared both to skip repeat loads
     * and to discard results of superseded loads.
     */
    private String currentAvatarUrl;

    public UserPortraitView(Context context) {
        super(context);
        this.observedUid = 0;
        this.ornamentDrawer = BadgeRenderer.getInstance();
        this.vipLevel = 0;
        vipHidden = false;
        liveStatus = 0;
        ornamentDisabled = false;
        plainFrame = false;
        currentAvatarUrl = null;
        avatarBitmap = null;
        // Starts at -1, which no clamped id can equal, so the first bindUserFull call, even with
        // 0, is not skipped.
        this.uid = -1;
        userInfoReceiver = new UserPortraitInfoReceiver(this);
    }


    /**
     * VIP 视图
     */
    private void refreshAvatar() {
        // A preview address wins over the user's frame and even over setDisableOrnament; with no
        // preview and frames disabled the result is null, which removes the frame.
        final String preferredUrl = !TextUtils.isEmpty(previewOrnamentUrl) ? previewOrnamentUrl : (ornamentDisabled ? null : ornamentUrl);

        // Relative addresses are resolved as in UrlImageView.loadRequest, so the comparison below
        // is between resolved forms.
        String resolvedUrl = preferredUrl != null && !preferredUrl.startsWith("http") ? UrlHelper.resolveUrl(preferredUrl) : preferredUrl;
        // The same address as before, null included, means nothing new to load.
        if (TextUtils.equals(resolvedUrl, currentAvatarUrl)) {
            return;
        }

        currentAvatarUrl = resolvedUrl;
        // The old frame is dropped at once, so a redraw before the new bitmap arrives shows no
        // frame.
        avatarBitmap = null;

        if (TextUtils.isEmpty(resolvedUrl)) {
            invalidate();
            return;
        }

        final String capturedUrl = resolvedUrl;
        // Needs glideConfig with a manager; the frame is fetched as a bitmap into its own target,
        // apart from the avatar request.
        glideConfig.requestManager.asBitmap()
                .load(resolvedUrl)
                .into(new CustomViewTarget<UserPortraitView, Bitmap>(this) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // A result for an address replaced in the meantime is ignored, so a stale
                        // frame does not replace a newer one.
                        if (TextUtils.equals(capturedUrl, currentAvatarUrl)) {
                            avatarBitmap = resource;
                            invalidate();
                        }
                    }

                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    private void setCurrentLiveStatus(int st) {
        if (liveStatus != st) {
            liveStatus = st;
            invalidate();
        }
    }

    private void setCurrentVipLevel(int level) {
        if (vipHidden) {
            // While hidden the level stays 0 whatever the cache reports; a redraw is requested
            // only when the value changes.
            level = 0;
        }
        if (vipLevel != level) {
            vipLevel = level;
            invalidate();
        }
    }

    /**
     * 订阅的最新的用户ID
     */
    private long observedUid;

    /**
     * 当前绑定的用户id
     */
    private long uid;

    /**
     * 用户信息更新接收器
     */
    private UserPortraitInfoReceiver userInfoReceiver;

    /**
     * 当前更新用户VIP/装扮信息
     *
     * @see UserInfoCache
     */
    private void setObserveUid(long newUid) {
        // The old id is removed before the new one is added, and only positive ids are registered.
        newUid = newUid >= 0 ? newUid : 0;
        if (observedUid == newUid) {
            return;
        }

        long oldUid = observedUid;
        observedUid = newUid;
        final UserInfoCache inst = UserInfoCache.getInstance();

        // 取消旧的订阅
        if (oldUid > 0) {
            inst.removeListener(userInfoReceiver, oldUid);
        }
        // 订阅新的用户信息
        if (newUid > 0) {
            inst.addListener(userInfoReceiver, newUid);
        }
    }

    private void setOrnamentUrl(String newUrl) {
        // An unchanged frame address returns early, so repeated cache updates do not rerun
        // refreshAvatar.
        if (TextUtils.equals(newUrl, ornamentUrl)) {
            return;
        }
        ornamentUrl = newUrl;
        refreshAvatar();
    }

    /**
     * 头像在头像框内的缩进像素
     */
    public int ensureCache() {
        // 扁平框不缩进
        int internal = plainFrame ? 0 : (int) (AVATAR_INSET_RATIO * getWidth());
        // Example: a 200 px wide view gives AVATAR_INSET_RATIO × 200 = 18.8, truncated to 18 px on
        // each side; a plain frame gives 0.
        return internal;
    }

    /**
     * 使用默认用户装扮
     *
     * @see BadgeVariants
     */
    public void useDefaultOrnamentStyle() {
        // Replaces the shared renderer with one for this view; setBorder only affects whichever
        // renderer is current when it is called.
        ornamentDrawer = new BadgeVariants.DisabledBadgeRenderer();
    }

    /**
     * 隐藏Vip标记
     */
    public void hideVipBadge() {
        if (vipHidden) {
            return;
        }
        // Once set, later levels from the cache are forced to 0 by setCurrentVipLevel.
        vipHidden = true;
        setCurrentVipLevel(0);
    }

    public void useAlternateOrnamentStyle() {
        ornamentDrawer = new BadgeVariants.HighlightedBadgeRenderer();
    }

    public long getUid() {
        return uid;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes again to the bound id after a detach cleared the subscription.
        setObserveUid(uid);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setObserveUid(0);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Saves the canvas and clips to the inset region, so the avatar drawn by super stays
        // inside the frame.
        clipAvatarRegion(canvas);
        super.onDraw(canvas); // 可能被裁剪的画布
        // The inset clip is read before restore so the badge below can be clipped to the same
        // region.
        final Rect redrawRegion = canvas.getClipBounds();
        // Pairs with the save in clipAvatarRegion; the frame is then drawn over the whole canvas.
        canvas.restore(); // 父view不裁剪
        drawAvatar(canvas);
        canvas.save(); // 控制其他画布的裁剪
        canvas.clipRect(redrawRegion, Region.Op.INTERSECT);
        // While a frame bitmap is shown the renderer gets level 0 instead of vipLevel; the live
        // status is passed either way.
        ornamentDrawer.draw(canvas, releaseCache() ? 0 : vipLevel, liveStatus, getContext());
        canvas.restore();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setStringUrl below turns this into an empty address with the default portrait as
        // placeholder, which is then shown at once.
        setStringUrl(null); // 完成加载
        // The override below also passes this thickness to the badge renderer.
        setBorder(0x77CCCCCC, 2.0f);
    }

    public void setDisableOrnament(boolean disabled) {
        // Also sets plainFrame back to false; setOrnamentFlags sets both.
        setOrnamentFlags(disabled, false);
    }

    public UserPortraitView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        uid = -1;
        observedUid = 0;
        ornamentDrawer = BadgeRenderer.getInstance();
        vipLevel = 0;
        vipHidden = false;
        liveStatus = 0;
        ornamentDisabled = false;
        plainFrame = false;
        currentAvatarUrl = null;
        avatarBitmap = null;
        userInfoReceiver = new UserPortraitInfoReceiver(this);
    }

    public boolean releaseCache() {
        // True when a frame bitmap is loaded and not recycled; drawAvatar and onDraw test this
        // before using avatarBitmap.
        final boolean hasCache = avatarBitmap != null && !avatarBitmap.isRecycled();
        return hasCache;
    }


    /**
     * 设置哪种装备框
     *
     * @param disabled 禁用头像框
     * @param plain    扁平框, 头像不缩进
     * @see #ensureCache
     * @see #drawAvatar(Canvas)
     */
    public void setOrnamentFlags(boolean disabled, boolean plain) {
        ornamentDisabled = disabled;
        plainFrame = plain;
        // refreshAvatar reloads only when the resolved address changes, so invalidate is still
        // needed because plain may change the inset.
        refreshAvatar();
        invalidate();
    }


    /**
     * 绘制头像框图片
     */
    protected void drawAvatar(Canvas canvas) {
        if (!releaseCache()) {
            return;
        }
        final int canvasWidth = canvas.getWidth(), canvasHeight = canvas.getHeight();
        // The frame bitmap is stretched over the whole canvas, ignoring its aspect ratio and the
        // inset.
        canvas.drawBitmap(avatarBitmap, new Rect(0, 0, avatarBitmap.getWidth(), avatarBitmap.getHeight()), new Rect(0, 0, canvasWidth, canvasHeight), new Paint());
    }

    public void setPreviewOrnamentUrl(String url) {
        if (TextUtils.equals(url, previewOrnamentUrl)) {
            return;
        }
        // A non-empty preview overrides the user's frame in refreshAvatar; null or empty returns
        // to the user's frame.
        previewOrnamentUrl = url;
        refreshAvatar();
    }

    // -- interface

    /**
     * 将画布裁剪到头像框以内的区域
     *
     * @see #ensureCache
     */
    protected void clipAvatarRegion(Canvas canvas) {
        final int overpaddingPx = ensureCache();
        final Rect redrawRegion = canvas.getClipBounds();
        // Example: clip bounds 0,0 to 200,200 with an 18 px inset become 18,18 to 182,182.
        redrawRegion.inset(overpaddingPx, overpaddingPx); // 缩进裁剪
        // Saved here and restored in onDraw, so each call must be matched by a restore.
        canvas.save();
        canvas.clipRect(redrawRegion, Region.Op.INTERSECT);
    }

    @Override
    public void setStringUrl(String s) {
        // Every address set on this view, including the cache receiver's, uses the default
        // portrait as placeholder.
        setStringUrlWithResId(s, R.drawable.default_portrait);
    }

    @Override
    public void setBorder(int color, float thickness) {
        super.setBorder(color, thickness);
        // Only a positive thickness reaches the renderer, so 0 leaves its stroke as it was.
        if (thickness > 0) {
            ornamentDrawer.thinStroke = thickness;
        }
    }

    /**
     * 定义URL
     *
     * @param s 显示的瓦片
     * @see UserPortraitView#pendingUrlTask
     */
    private void scheduleUrl(String s) {
        // pendingUrl is non-empty only while the task is posted and has not yet run, so this is
        // the one case with a callback to remove.
        if (!TextUtils.isEmpty(pendingUrl)) {
            removeCallbacks(pendingUrlTask);
        }
        pendingUrl = s;
        if (!TextUtils.isEmpty(pendingUrl)) {
            final long delay = 20;
            // If the cache receiver runs within these 20 ms, its scheduleUrl(null) cancels this
            // fallback before it loads.
            postDelayed(pendingUrlTask, delay);
        }
    }

    /**
     * 更换头像并清空用户信息
     */
    public void resetAndSetAvatar(@Nullable String s, int placeHolderResId) {
        // Binding id 0 clears the frame, level and live status and drops the subscription; when
        // uid is already 0, bindUserFull returns early and none of this happens.
        bindUserFull(0, null, 0, 0);
        // The reset has cancelled any queued fallback, so this address is not overwritten by one
        // later.
        setStringUrlWithResId(s, placeHolderResId);
    }

    /**
     * 绑定用户
     *
     * @param uid   用户ID
     * @param fault 默认URL地址
     */
    public void bindUser(long uid, @Nullable String fault) {
        bindUserFull(uid, fault, 0, 0);
    }
    // -- interface - 用户信息绑定

    public void bindUserFull(long newUid, @Nullable String backupAvatar, int initLevel, int live) {
        newUid = newUid >= 0 ? newUid : 0;
        if (uid == newUid) {
            return;
        }
        uid = newUid;

        // The frame is cleared and the fallback queued before subscribing, so cache data, whenever
        // it arrives, lands on top of these initial values.
        setOrnamentUrl(null);
        scheduleUrl(backupAvatar);
        setCurrentVipLevel(initLevel);
        setCurrentLiveStatus(live);
        setObserveUid(newUid);

    }

    public UserPortraitView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        uid = -1;
        observedUid = 0;
        ornamentDrawer = BadgeRenderer.getInstance();
        vipLevel = 0;
        vipHidden = false;
        liveStatus = 0;
        ornamentDisabled = false;
        plainFrame = false;
        currentAvatarUrl = null;
        avatarBitmap = null;
        userInfoReceiver = new UserPortraitInfoReceiver(this);
    }

}
