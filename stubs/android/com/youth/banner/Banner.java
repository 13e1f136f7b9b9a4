// Stand-in for the Banner 1.4 library's view (com.youth.banner:banner 1.4.x is not served; the served
// 2.x has another API). Members keep the shrunk names the app's code calls. It shows one page at a
// time, loaded through the app's ImageLoader, turns pages while auto play runs and reports clicks
// with the page index.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.g.b_2;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private b_2 listener;
    private int bannerStyle;
    private int indicatorGravity;
    private int delayTime = 2000;
    private boolean autoPlay = true;
    private boolean playing;
    private int current;
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (!playing || images.size() < 2) {
                return;
            }
            showPage((current + 1) % images.size());
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** setBannerStyle */
    public Banner a(int style) {
        bannerStyle = style;
        return this;
    }

    /** setIndicatorGravity */
    public Banner c(int gravity) {
        indicatorGravity = gravity;
        return this;
    }

    /** setDelayTime */
    public Banner b(int delay) {
        delayTime = delay;
        return this;
    }

    /** isAutoPlay */
    public Banner a(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /** setOnBannerListener */
    public Banner a(b_2 listener) {
        this.listener = listener;
        return this;
    }

    /** setImageLoader */
    public Banner a(ImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    /** setImages */
    public Banner b(List<?> list) {
        images.clear();
        if (list != null) {
            images.addAll(list);
        }
        return this;
    }

    /** start: shows the first page and starts auto play when it is on. */
    public Banner b() {
        current = 0;
        if (!images.isEmpty()) {
            showPage(0);
        } else {
            removeAllViews();
        }
        if (autoPlay) {
            c();
        }
        return this;
    }

    /** startAutoPlay */
    public void c() {
        handler.removeCallbacks(turnPage);
        playing = true;
        handler.postDelayed(turnPage, delayTime);
    }

    /** stopAutoPlay */
    public void d() {
        playing = false;
        handler.removeCallbacks(turnPage);
    }

    public int getCurrentItem() {
        return current;
    }

    private void showPage(int index) {
        current = index;
        removeAllViews();
        if (imageLoader == null) {
            return;
        }
        ImageView page = imageLoader.createImageView(getContext());
        imageLoader.displayImage(getContext(), images.get(index), page);
        page.setOnClickListener(v -> {
            if (listener != null) {
                listener.a(index);
            }
        });
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDetachedFromWindow() {
        d();
        super.onDetachedFromWindow();
    }
}
