/*
 * An ImageView that shows a user avatar through Glide and draws overlays on top of it. The image
 * is drawn at 95% scale from the top-left corner, and an optional dark circle and a VIP badge are
 * then painted over it at full size. Avatars from a URL or a file pass through
 * AvatarTransformation. Each loader falls back to a bundled default drawable when loading throws
 * or fails, and loadAvatarWithGender chooses that default from the gender code. The static helpers
 * pick a loader and set the VIP flag together.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.welretra.radella.R;
import com.welretra.radella.model.bean.ImageBean;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.utils.AppUtils;

import java.io.File;

/**
 * 显示用户头像的ImageView
 */
public class WelretraAvatarImageView extends ImageView {
  /**
   * Read in onDraw, so a change shows on the next draw.
   */
  private boolean showVip = false;
  /**
   * Side of the square VIP badge in pixels; it defaults to 13dp when the avatarVipSize attribute
   * is absent.
   */
  private int vipSize;
  /**
   * Also passed to every AvatarTransformation the loaders create.
   */
  private boolean elevated = false;
  private boolean shadow = false;
  private float shadowSize = 0;

  public WelretraAvatarImageView(Context context) {
    this(context, null);
  }

  public WelretraAvatarImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public WelretraAvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setScaleType(ScaleType.FIT_CENTER);
    // With the null attrs passed in by the one-argument constructor, each value below falls back
    // to its default.
    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WelretraAvatarImageView);
    elevated = a.getBoolean(R.styleable.WelretraAvatarImageView_avatarElevated, false);
    shadow = a.getBoolean(R.styleable.WelretraAvatarImageView_avatarShadow ,false);
    vipSize = a.getDimensionPixelSize(R.styleable.WelretraAvatarImageView_avatarVipSize,
        AppUtils.dpToPx(getContext(), 13.0F));
    a.recycle();
    if (elevated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      setElevation(AppUtils.dpToPx(getContext(), 1.0F));
    }
    // Uses the system display density, not the Context's, so at density 3 this is 12px.
    shadowSize = 4 * Resources.getSystem().getDisplayMetrics().density;


  }

  public void setUserInfo(UserInfoBean userInfoBean) {
    if(userInfoBean != null) {
      // A user who does not use the round avatar is passed showDefault=true; a null user gets the
      // default avatar with no gender.
      setAvatarImage(userInfoBean.getAvatar(), !userInfoBean.isUsingRoundAvatar(), userInfoBean.getGender());
    } else {
      setAvatarImage(null, true, null);
    }
  }

  public void setShowVip(boolean showVip) {
    this.showVip = showVip;
  }

  public void setShadow(boolean isShadow) {
  this.shadow = isShadow;
  }
  @Override protected void onDraw(Canvas canvas) {
    canvas.save();
    // The scale is about the origin, so a 5% band is left free on the right and bottom edges,
    // where the badge and shadow fall.
    canvas.scale(.95f, .95f);
    super.onDraw(canvas);
    // Restored before the overlays, so they are drawn at full size.
    canvas.restore();

    if (shadow) {
      // Drawn after the image, so the 50% black circle covers it. Example for 100x100 with a 3px
      // stroke: the bounds become 1.5..91, the centre is at 47.25 on both axes, and the radius is
      // 44.75+1=45.75.
      RectF oval1Bounds = new RectF(0, 0, getWidth(), getHeight());
      float strokeWidth = AppUtils.dpToPx(getContext(), 1.5f);
      Paint drawFill = new Paint();
      drawFill.setStyle(Paint.Style.FILL);
      drawFill.setColor(getResources().getColor(R.color.black_alpha_50));
      drawFill.setAntiAlias(true);

      oval1Bounds.left += strokeWidth / 2;
      oval1Bounds.top += strokeWidth / 2;
      oval1Bounds.right -= strokeWidth * 3;
      oval1Bounds.bottom -= strokeWidth * 3;

      canvas.drawCircle((oval1Bounds.right + oval1Bounds.left ) / 2 + 1,
          (oval1Bounds.top + oval1Bounds.bottom) / 2 + 1,
          (oval1Bounds.right - oval1Bounds.left) / 2 + 1,
          drawFill);
    }

    if (showVip) {
      try {
        Drawable mVipIcon = ContextCompat.getDrawable(getContext(), R.drawable.vip);
        // Places the badge in the bottom-right corner inside the end and bottom padding.
        mVipIcon.setBounds(getWidth() - getPaddingEnd() - vipSize,
            getHeight() - getPaddingBottom() - vipSize, getWidth() - getPaddingEnd(),
            getHeight() - getPaddingBottom());
        mVipIcon.draw(canvas);
      } catch (OutOfMemoryError e) {
        e.printStackTrace();
      }
    }
  }

  public void setAvatarImage(ImageBean imageBean, boolean showDefault, String gender) {
    String url = null;
    if (imageBean != null && !TextUtils.isEmpty(imageBean.getUrl())) {
      url = imageBean.getUrl();
    }
    loadAvatarWithGender(url, showDefault, gender);
  }

  private void loadAvatar(final String url, final boolean showDefault) {
    int resId = R.drawable.default_head_icon;
    try {
      if (!TextUtils.isEmpty(url)) {
        // An http URL is loaded with the head icon as placeholder and error image, plus the avatar
        // transformation.
        if (url.startsWith("http")) {// 如果图片是网络图片
          RequestBuilder<Drawable> r = Glide.with(getContext()).load(url).dontAnimate();
          r = r.placeholder(R.drawable.default_head_icon).error(R.drawable.default_head_icon);
          r = r.transform(new AvatarTransformation(getContext(), elevated));
          r.into(WelretraAvatarImageView.this);
        } else {// 否则按性别显示默认头像
          if (!TextUtils.isEmpty(url)) {
            // Here the string is passed as the gender argument, so "M" gives male_c and any other
            // non-http value gives other_c. An empty url leaves the current image unchanged.
            int defaultRes = getDefaultAvatarRes(true, url);
            resId = defaultRes;
            setImageResource(defaultRes);
          }
        }
      }
    } catch (Throwable e) {
      try {
        // resId is still default_head_icon unless the gender branch set it before the failure.
        RequestBuilder<Drawable> r = Glide.with(getContext()).load(resId).dontAnimate();
        r.into(WelretraAvatarImageView.this);
      } catch (Throwable e2) {
        e2.printStackTrace();
      }
    }
  }

  private void loadAvatarFromPath(String url, boolean showDefault) {
    try {
      RequestBuilder<Drawable> r;
        try {
          // Empty paths load the head icon; http strings are loaded as URLs (the only case here
          // without dontAnimate), and anything else is opened as a local File.
          if (TextUtils.isEmpty(url)) {
            r = Glide.with(getContext())
                .load(R.drawable.default_head_icon)
                .dontAnimate();
          } else if (url.startsWith("http")) {
            r = Glide.with(getContext())
                .load(url);
          } else {
            r = Glide.with(getContext())
                .load(new File(url));
          }
          r = r.placeholder(R.drawable.default_head_icon).error(R.drawable.default_head_icon);
          r = r.transform(new AvatarTransformation(getContext(), elevated));
          r.into(WelretraAvatarImageView.this);
        } catch (Throwable e) {
           // This fallback skips the transformation and any placeholder.
           Glide.with(getContext())
              .load(R.drawable.default_head_icon)
              .dontAnimate()
              .into(WelretraAvatarImageView.this);
        }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public static int getDefaultAvatarRes(boolean largeIcon, String gender) {
    // Matching is exact and case-sensitive: only "M" and "F" pick gendered icons; null or any
    // other value gives the "other" icon. largeIcon selects the _c or the _s variant.
    int resId = largeIcon ? R.drawable.other_c : R.drawable.other_s;
    if ("M".equals(gender)) {
      resId = largeIcon ? R.drawable.male_c : R.drawable.male_s;
    } else if ("F".equals(gender)) {
      resId = largeIcon ? R.drawable.female_c : R.drawable.female_s;
    }
    return resId;
  }

  private void loadAvatarWithGender(String url, final boolean showDefault, final String gender) {
    int defaultRes = getDefaultAvatarRes(true, gender);
    try {
      RequestBuilder<Drawable> r;
      if (TextUtils.isEmpty(url)) {
        r = Glide.with(getContext())
            .load(defaultRes)
            .dontAnimate();
      } else if (url.startsWith("http")) {
        r = Glide.with(getContext())
            .load(url)
            .dontAnimate();
      } else {
        r = Glide.with(getContext())
            .load(new File(url))
            .dontAnimate();
      }
      r = r.transform(new AvatarTransformation(getContext(), elevated));
      // Only a real URL or path gets the failure hook. The retry passes a null url, which takes
      // the plain branch above, so the retry runs at most once.
      if (TextUtils.isEmpty(url)) {
        r.into(WelretraAvatarImageView.this);
      } else {
        // 加载失败时改为显示按性别的默认头像
        r.into(new DrawableImageViewTarget(this) {
          @Override public void onLoadFailed(Drawable errorDrawable) {
            // Not calling super means the error drawable is not shown; the gender default replaces
            // it.
            loadAvatarWithGender(null, true, gender);
          }
        });
      }
    } catch (Throwable e) {
      try {
        // Loads the gender default without the transformation.
        RequestBuilder<Drawable> r = Glide.with(getContext())
            .load(defaultRes)
            .dontAnimate();
        r.into(WelretraAvatarImageView.this);
      } catch (Throwable e2) {
        e2.printStackTrace();
      }
    }
  }

  /**
   * 显示头像
   */
  public static void showAvatar(WelretraAvatarImageView imageView, String url, final boolean showDefault) {
    // The VIP badge is cleared because this path has no account level.
    imageView.loadAvatarFromPath(url, showDefault);
    imageView.setShowVip(false);
  }

  /**
   * 显示头像
   */
  public static void showAvatarSized(WelretraAvatarImageView imageView, String url, final boolean showDefault, int width, int height) {
    // The URL is first resized with the requested width and height, then loaded like showAvatar.
    String visibleUrl = AppUtils.resizeImageUrl(url, width, height);
    imageView.loadAvatarFromPath(visibleUrl, showDefault);
    imageView.setShowVip(false);
  }


  /**
   * 显示头像
   */
  public static void showAvatarWithVip(WelretraAvatarImageView imageView, String url, final boolean showDefault, boolean isVip, boolean welretraBot) {
    // For the bot account the service icon is loaded without the transformation, and the VIP flag
    // is left as it was.
    if (!welretraBot) {
      imageView.loadAvatarFromPath(url, showDefault);
      imageView.setShowVip(isVip);
    } else {
      try {
        Glide.with(imageView.getContext())
          .load(R.drawable.welretra_service_icon)
          .into(imageView);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 显示用户头像
   */
  public static void showUserAvatar(final WelretraAvatarImageView imageView, final UserInfoBean user) {
    if (user != null) {
      imageView.setAvatarImage(user.getAvatar(), !user.isUsingRoundAvatar(), user.getGender());
      // Levels above 1 get the badge, matching the lowest crown level in WelretraUserNameView.
      imageView.setShowVip(user.getAccountLevel() > 1);
    } else {
      imageView.setAvatarImage(null, true, null);
      imageView.setShowVip(false);
    }
  }
  public static void loadAvatarInto(WelretraAvatarImageView imageView, String url, final boolean showDefault) {
    // Uses loadAvatar, where a non-http string selects a gender icon instead of a file.
    imageView.loadAvatar(url, showDefault);
    imageView.setShowVip(false);
  }
  public static void showUserAvatarWithShadow(final WelretraAvatarImageView imageView, final UserInfoBean user, boolean isShadow) {
    if (user != null) {
      imageView.setAvatarImage(user.getAvatar(), !user.isUsingRoundAvatar(), user.getGender());
      imageView.setShowVip(user.getAccountLevel() > 1);
      // The shadow flag changes only when a user is given; a null user keeps the previous setting.
      imageView.setShadow(isShadow);
    } else {
      imageView.setAvatarImage(null, true, null);
      imageView.setShowVip(false);
    }
  }


}
