/*
 * An image view that loads a string address through the Glide RequestManager held in its
 * GlideConfig. setStringUrl and its placeholder variants all lead to loadRequest, which resolves
 * the address, records it as current and starts the load into a reused ViewTarget. The view is its
 * own RequestListener, so results for addresses that are no longer current are dropped.
 * hasDrawable tracks whether any image is set, and onDraw paints the config's overlay when none
 * is, then an optional GIF label. Detaching clears the request and attaching replays it, so
 * glideConfig must be assigned before any address is set.
 */
package com.welretra.uikit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import app.locale.UrlHelper;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.sytavik.welretra.lib.GlideHelper;

import java.lang.ref.WeakReference;

/**
 * [接受使用URL加载图像的ImageView]
 *
 * @see GlideConfig
 * @see CanvasDrawer
 */
public class UrlImageView extends AppCompatImageView implements RequestListener {
    /**
     * GIF图像的标注信息布局和绘制参数
     */
    private static final String gifLabel = "GIF";
    /**
     * Label layout, filled by getGifTextPaint on its first call; until then these are zero, so
     * read them only after calling it, as drawGifTip does.
     */
    private int gifTextX, gifTextBaselineY, gifTextWidth, gifTextHeight, gifTextColor, gifTextBgColor;
    private Paint gifTextPaint;
    /**
     * 加载错误的监听函数
     */
    private WeakReference<UrlImageViewErrorListener> delegate;
    /**
     * 影响占位图的使用
     * (是否存在内容)
     */
    boolean hasDrawable;
    /**
     * 占位图的使用
     */
    private boolean placeholderDisabled;
    /**
     * 通用资源配置
     */
    public GlideConfig glideConfig;
    /**
     * 当前图片的网络URL
     */
    @NonNull
    private String fullUrl;
    /**
     * The address as the caller passed it, while fullUrl is its resolved form. Both are empty when
     * no address is set, and onAttachedToWindow replays a load only from a non-empty shortUrl.
     */
    @NonNull
    private String shortUrl;
    /**
     * Decode size in pixels; loadRequest applies it only when both are non-zero, so 200 and 0
     * leave the size to Glide.
     */
    private int overrideWidth;
    private int overrideHeight;
    /**
     * Options of the latest load, kept so a reattach repeats it with the same placeholder.
     * hasRequestOptions changes what onLoadFailed returns to Glide.
     */
    private RequestOptions requestOptions;
    private boolean hasRequestOptions;
    /**
     * Created by the first load after attaching and reused by later loads; set back to null on
     * detach.
     */
    private ViewTarget target;
    /**
     * 是否展示右下角动图标注
     */
    private boolean showGifTip;
    public Object tag; // 可以自由使用的用户自己的变量
    public int intTag;

    public UrlImageView(Context context) {
        super(context);
        // Field assignments run only after the superclass constructor returns, and that
        // constructor may already have set an image, so the flag is read from getDrawable instead
        // of being assumed false.
        hasDrawable = getDrawable() != null;
        glideConfig = null;
        fullUrl = "";
        shortUrl = "";
        overrideWidth = overrideHeight = 0;
        hasRequestOptions = false;
        target = null;
        showGifTip = false;
        placeholderDisabled = false;
        gifTextPaint = null;
    }


    /**
     * Builds the paint once and caches it. The label sizes and colours are read from resources in
     * the same first call, so later calls only read the field.
     */
    private Paint getGifTextPaint() {
        if (null != gifTextPaint) {
            return gifTextPaint;
        }

        Resources r = getResources();
        gifTextHeight = r.getDimensionPixelSize(R.dimen.gif_txt_h);
        gifTextWidth = r.getDimensionPixelSize(R.dimen.gif_txt_w);
        gifTextColor = r.getColor(R.color.gif_txt_clr);
        gifTextBgColor = r.getColor(R.color.gif_txt_bg);

        gifTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gifTextPaint.setTextAlign(Paint.Align.LEFT);
        float textSize = r.getDimensionPixelSize(R.dimen.gif_txt_size);
        gifTextPaint.setTextSize(textSize);
        Rect b = new Rect();
        gifTextPaint.getTextBounds(gifLabel, 0, gifLabel.length(), b);
        // 延迟计算绘制参数
        Paint.FontMetricsInt fm = gifTextPaint.getFontMetricsInt();

        // 计算出文字在矩形框的垂直中心的baseline，
        gifTextBaselineY = (gifTextHeight - fm.bottom + fm.top) / 2 - fm.top;
        // Centres the measured text horizontally, e.g. a 60 px box and 36 px of text give 12. The
        // baseline above works the same way vertically: box height 40, font top -30 and bottom 8
        // give 38 px of text, leaving (40 - 38) / 2 = 1 px above it, so the baseline is 1 + 30 =
        // 31.
        gifTextX = (gifTextWidth - b.width()) / 2;
        return gifTextPaint;
    }


    /**
     * Glide passes back the model given to load, which loadRequest sets to fullUrl, so a callback
     * from a request for an earlier address fails this check.
     */
    private boolean isCurrentUrl(Object model) {
        return fullUrl.equals(model);
    }

    /**
     * 图像加载失败完成的回调 (重载过的内容)
     *
     * @param e        异常
     * @param model    载入媒体文件 (可能是网络地址)
     * @param target   回调目标
     * @param isFirist 是否是第一次触发
     */
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirist) {
        final boolean isCurrentUrl = isCurrentUrl(model);
        if (isCurrentUrl) {
            notifyLoadFailed(e, fullUrl, shortUrl);
        }
        // Returning true tells Glide the failure is handled, so the target does not show its error
        // image. This happens for stale addresses, and for the current one when per-call options
        // were given. With no per-call options, false lets the target show the error image from
        // the manager's defaults.
        return !isCurrentUrl || hasRequestOptions;
    }

    /**
     * 图像载入成功的回调
     *
     * @param resource 资源
     * @param model    载入媒体文件
     * @param target   回调目标
     */
    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirist) {
        final boolean isCurrentUrl = isCurrentUrl(model);
        if (isCurrentUrl) {
            // On success for the current address the listener is also called, with a null error,
            // so a null error reaching the delegate marks a successful load.
            notifyLoadFailed(null, fullUrl, shortUrl);
        }
        // True for a stale address stops Glide from handing the image to the target, so an old
        // result cannot replace a newer one.
        return !isCurrentUrl;
    }

    protected void notifyLoadFailed(Exception error, String full, String shortUrl) {
        // Does nothing when no listener is set or it has been collected. The call is posted to the
        // view's queue, so the listener runs later on the UI thread, after the Glide callback has
        // returned.
        if (delegate != null && delegate.get() != null) {
            final UrlImageViewErrorListener listener = delegate.get();
            post(() -> {
                listener.onLoadFailed(error, full, shortUrl);
            });
        }
    }

    private void drawGifTip(Canvas canvas) {
        final int w = getWidth(), h = getHeight();
        // Must run before the label fields below are read, because it fills them on first use.
        Paint p = getGifTextPaint();
        p.setColor(gifTextBgColor);
        // The box sits flush with the bottom-right corner: in a 300 x 200 view a 60 x 40 box spans
        // x 240 to 300 and y 160 to 200. The text starts at 240 + gifTextX, on baseline 160 +
        // gifTextBaselineY.
        canvas.drawRect(w - gifTextWidth, h - gifTextHeight, w, h, p);
        p.setColor(gifTextColor);
        canvas.drawText(gifLabel, w - gifTextWidth + gifTextX, h - gifTextHeight + gifTextBaselineY, p);
    }

    /**
     * Called for the address that is current when the result arrives, with both its resolved and
     * its original form.
     */
    public interface UrlImageViewErrorListener {
        /**
         * @param error    异常者
         * @param fullUrl  完整的目标图片URL
         * @param realUrl  短的原始目标图片URL
         * @see GlideException
         */
        void onLoadFailed(Exception error, String fullUrl, String realUrl);
    }

    /**
     * [配置]
     *
     * @see RequestManager
     * @see ImageTarget
     */
    public static class GlideConfig {
        /**
         * Every load of a view using this config goes through this manager. The placeholder
         * setters change its default options, which apply to all loads it starts.
         */
        public RequestManager requestManager;
        protected ImageTarget placeholder;
        /**
         * Shown by applyPlaceholderTo when an empty address is set without per-call options.
         */
        protected ImageTarget errorDrawable;
        /**
         * Painted by onDraw whenever the view has no image; init sets it to a ColorFitDrawer over
         * the default resource.
         */
        public CanvasDrawer overlay;

        /**
         * 通用配置
         */
        private void init(Context context) {
            // With animation off by default, each loaded image replaces the previous one at once,
            // with no cross-fade.
            requestManager.applyDefaultRequestOptions(new RequestOptions()
                    .dontAnimate()
            );
            // A null context, as from a fragment that is not attached, leaves the overlay with no
            // image, so it paints only its background colour.
            overlay = new CanvasDrawer.ColorFitDrawer().withResource(context, R.mipmap.default_welretra);
        }

        /**
         * @see RequestOptions#placeholder(Drawable)
         * @see RequestOptions#error(Drawable)
         */
        public void setPlaceholders(Drawable placeholder, Drawable errorDrawable) {
            this.placeholder = new ImageTarget.DrawableTarget(placeholder);
            this.errorDrawable = new ImageTarget.DrawableTarget(errorDrawable);
            RequestOptions opt = new RequestOptions();
            opt.placeholder(placeholder)
                    .error(errorDrawable);
            // The wrappers serve applyPlaceholderTo, while the manager defaults give the same
            // images to loads that have no options of their own.
            this.requestManager.applyDefaultRequestOptions(opt);
        }

        /**
         * @see RequestOptions#placeholder(int)
         * @see RequestOptions#error(int)
         */
        public void setPlaceholderResIds(int placeholderResId, int errorResId) {
            // No context is passed, so getDrawable on these targets returns null; applyTo still
            // sets the image from the id.
            this.placeholder = new ImageTarget.ResourceTarget(null, placeholderResId);
            this.errorDrawable = new ImageTarget.ResourceTarget(null, errorResId);
            RequestOptions opt = new RequestOptions();
            opt.placeholder(placeholderResId)
                    .error(errorResId);
            this.requestManager.applyDefaultRequestOptions(opt);
        }

        /**
         * 为错误图像加载占位图
         *
         * @param target 占位图目标
         */
        private void applyPlaceholderTo(UrlImageView target) {
            // For an empty address the error image is used, not the placeholder. With none
            // configured the view is cleared, so onDraw falls back to the overlay.
            if (errorDrawable != null) {
                errorDrawable.applyTo(target);
            } else {
                target.setImageDrawable(null);
            }
        }

        public static GlideConfig forActivity(Activity activity) {
            GlideConfig conf = new GlideConfig();
            conf.requestManager = GlideHelper.with(activity);
            // init uses requestManager, so it must be assigned first; the other two factories
            // follow the same order.
            conf.init(activity);
            return conf;
        }


        public static GlideConfig forFragment(Fragment fragment) {
            GlideConfig conf = new GlideConfig();
            conf.requestManager = GlideHelper.with(fragment);
            conf.init(fragment.getContext());
            return conf;
        }

        public static GlideConfig forContext(Context context) {
            GlideConfig conf = new GlideConfig();
            conf.requestManager = GlideHelper.getRequestManager(context);
            conf.init(context);
            return conf;
        }
    }


    // -- 基本功能

    public void setOverrideSize(int w, int h) {
        // Read only when the next load starts; a request already running keeps its size.
        overrideWidth = w;
        overrideHeight = h;
    }

    /**
     * 完整的网络图片地址
     */
    @NonNull
    public String getFullStringUrl() {
        return fullUrl;
    }

    /**
     * 短的配置地址
     */
    @NonNull
    public String getShortRequestUrl() {
        return shortUrl;
    }

    /**
     * Detaching drops the Glide target, so the last URL and options are loaded again here. An
     * empty URL leaves the current drawable as it is.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (glideConfig != null && glideConfig.requestManager != null && !TextUtils.isEmpty(shortUrl)) {
            loadRequest(shortUrl, requestOptions);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing cancels the request and releases what the target holds. Nulling target makes
        // the next load after attaching build a new target for this view.
        if (target != null && glideConfig != null && glideConfig.requestManager != null) {
            // 清除一个任务, 避免任务累积
            glideConfig.requestManager.clear(target);
            target = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            // The overlay stands in for a missing image; setDisablePlaceHolder(true) suppresses it
            // so an empty view stays blank.
            if (!placeholderDisabled && !hasDrawable && glideConfig != null && glideConfig.overlay != null) {
                glideConfig.overlay.draw(canvas, getWidth(), getHeight());
            }
            // Drawn last, so the label sits above both the image and the overlay.
            if (showGifTip) {
                drawGifTip(canvas);
            }
        } catch (Exception e) {

        }
    }


    /**
     * 设置出错的监听器
     */
    public void setDelegate(UrlImageViewErrorListener d) {
        // Held weakly, so the view does not keep the listener alive; passing null clears it, as
        // get then returns null.
        delegate = new WeakReference<>(d);
    }

    /**
     * 完全不设置占位图
     */
    public void setDisablePlaceHolder(boolean disabled) {
        placeholderDisabled = disabled;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A recycled bitmap counts as no content and is not handed on, as drawing it would throw,
        // so the overlay is drawn instead. The superclass calls setImageDrawable, so the flag is
        // set after it.
        final boolean usable = bitmap != null && !bitmap.isRecycled();
        super.setImageBitmap(usable ? bitmap : null);
        hasDrawable = usable;
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // Every drawable set through this method, including placeholders from applyPlaceholder and
        // images set by Glide's image-view targets, updates the flag that onDraw checks before
        // painting the overlay.
        hasDrawable = drawable != null;
        super.setImageDrawable(drawable);
    }

    public void setShowGifTip(boolean show) {
        // Only sets the flag; the label appears or goes away on the next redraw.
        this.showGifTip = show;
    }

    /**
     * 设置网络加载图像地址
     *
     * @param s 图片地址
     */
    public void setStringUrl(String s) {
        // No per-call options, so the manager's defaults supply placeholder and error images, and
        // an empty address falls back to applyPlaceholderTo.
        loadRequest(s, null);
    }

    private boolean applyPlaceholder(@Nullable RequestOptions options) {
        // Shows the per-call placeholder at once, preferring a drawable over a resource id. It
        // returns false when the options are missing or carry neither, so the caller falls back to
        // the config.
        if (options == null) {
            return false;
        }
        final Drawable custom = options.getPlaceholderDrawable();
        if (null != custom) {
            setImageDrawable(custom);
            return true;
        }
        if (options.getPlaceholderId() != 0) {
            setImageResource(options.getPlaceholderId());
            return true;
        }
        return false;
    }

    private void loadRequest(String s, @Nullable RequestOptions options) {
        // Recorded before the empty-address branch returns, so onLoadFailed and a later reattach
        // see the options of this call.
        hasRequestOptions = options != null;
        requestOptions = options;
        // 空链接, 直接加载占位图
        if (TextUtils.isEmpty(s)) {
            // Clearing both addresses keeps onAttachedToWindow from replaying an earlier load, and
            // makes callbacks from a request still running fail isCurrentUrl.
            fullUrl = "";
            shortUrl = "";
            if (!applyPlaceholder(options)) {
                // Needs glideConfig to be set, as does the network path below.
                glideConfig.applyPlaceholderTo(this);
            }
            return;
        }
        shortUrl = s;
        // An address starting with http, which includes https, is used as given; anything else,
        // such as a relative path, goes through UrlHelper.resolveUrl.
        fullUrl = s.startsWith("http") ? s : UrlHelper.resolveUrl(s);

        // 处理网络链接
        RequestBuilder builder = glideConfig.requestManager.load(fullUrl);
        if (options != null) {
            // Per-call options are applied before the size override, so the override size wins
            // over any size they carry.
            builder.apply(options);
        }
        if (overrideWidth != 0 && overrideHeight != 0) {
            builder.apply(new RequestOptions().override(overrideWidth, overrideHeight));
        }
        // into(this) makes a new target for the view; later loads go into the same target, so
        // Glide replaces the request running on it instead of starting a separate one.
        if (target == null) {
            target = builder.listener(this)
                    .into(this);
        } else {
            builder.listener(this).into(target);
        }
    }

    public UrlImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Same initial state as the one-argument constructor; here an image given in the layout
        // attributes is what can make hasDrawable start true.
        hasDrawable = getDrawable() != null;
        glideConfig = null;
        fullUrl = "";
        shortUrl = "";
        overrideWidth = overrideHeight = 0;
        hasRequestOptions = false;
        target = null;
        showGifTip = false;
        placeholderDisabled = false;
        gifTextPaint = null;
    }

    public void setStringUrlWithDrawable(String s, Drawable placeHolder) {
        // A null drawable gives no options, so the load behaves like setStringUrl.
        loadRequest(s, placeHolder != null ? new RequestOptions().placeholder(placeHolder) : null);
    }

    // -- interface - 占位图

    public void setStringUrlWithResId(String s, int placeHolderResId) {
        // Resource id 0 means no placeholder and is handled like setStringUrl.
        loadRequest(s, placeHolderResId != 0 ? new RequestOptions().placeholder(placeHolderResId) : null);
    }

    public UrlImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hasDrawable = getDrawable() != null;
        glideConfig = null;
        fullUrl = "";
        shortUrl = "";
        overrideWidth = overrideHeight = 0;
        hasRequestOptions = false;
        target = null;
        showGifTip = false;
        placeholderDisabled = false;
        gifTextPaint = null;
    }
}
