/*
 * Renders an image message as a bubble sized to the picture's aspect ratio. For a received message
 * bindView loads the local file if it exists, and otherwise the remote thumbnail URL. For a sent
 * message it loads the local file or shows the default drawable. loadImage runs a Glide request
 * whose listener turns the loaded drawable into a bitmap and calls resizeView, and falls back to
 * showDefault on failure. The progressBar field is shared by bindView and the listener: it is
 * shown while a load runs and hidden when the load succeeds or fails.
 */
package com.welretra.radella.im.chatrow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.lib.GlideHelper;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.chatmedia.ChatFileUtils;
import com.welretra.radella.im.utils.ScreenUtils;
import com.welretra.radella.im.widget.BubbleImageView;

import java.io.File;

public class ImageRow implements ChatRowProvider {

    private Context context;

    public ImageRow(Context context) {
        this.context = context;
    }

    @Override
    public View createView(EMMessage.Direct direct) {
        if (direct == EMMessage.Direct.RECEIVE) {
            return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_received_image, null);
        } else {
            return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_send_image, null);
        }
    }

    @Override
    public void bindView(EMMessage message, View view) {

        // The bar is hidden first, so a bind that ends in showDefault without loading shows no
        // spinner.
        progressBar = view.findViewById(ImResources.IdResources.imageprogressbar);
        progressBar.setVisibility(View.GONE);

        BubbleImageView imageView = view.findViewById(ImResources.IdResources.image);
        EMImageMessageBody imageMessageBody = (EMImageMessageBody) message.getBody();
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            // findExistingFile gives null when no file is at the local path, and the server
            // thumbnail URL is parsed and loaded instead.
            File thumbnailFile = ChatFileUtils.findExistingFile(imageMessageBody.getLocalUrl());
            if (thumbnailFile != null) {
                Uri uri = ChatFileUtils.getFileUri(imageView.getContext(), thumbnailFile);
                loadImage(uri, imageView);
            } else {
                Uri uri = Uri.parse(imageMessageBody.getThumbnailUrl());
                loadImage(uri, imageView);
            }
        } else {
            File imageFile = ChatFileUtils.findExistingFile(imageMessageBody.getLocalUrl());
            if (imageFile != null) {
                loadImage(ChatFileUtils.getFileUri(imageView.getContext(), imageFile), imageView);
            } else {
                // A sent image whose local file is gone shows the default drawable, resized the
                // same way as a real image.
                showDefault(imageView);
            }
        }

    }

    /**
     * Assigned on every bind and read later by the listener callbacks, it holds the bar of the
     * most recently bound view.
     */
    private ProgressBar progressBar;

    private void loadImage(Uri uri, BubbleImageView imageView) {
        progressBar.setVisibility(View.VISIBLE);
        // The placeholder shows while the image loads, and dontAnimate puts the result in place
        // without a transition. Both listener callbacks return false, which lets Glide still
        // update the target itself after the listener runs.
        GlideHelper.getRequestManager(imageView.getContext())
                .load(uri)
                .placeholder(ImResources.Drawables.im_default_portrait)
                .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                .dontAnimate()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        showDefault(imageView);
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // resizeView runs inside the listener, before Glide sets the drawable, and
                        // it uses the bitmap's pixel size.
                        if (drawable != null) {
                            Bitmap bitmap = drawableToBitmap(drawable);
                            if (bitmap != null) {
                                resizeView(imageView, bitmap);
                            } else {
                                showDefault(imageView);
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Only BitmapDrawable and NinePatchDrawable are converted; any other drawable type gives null,
     * which the caller replaces with the default image. A BitmapDrawable hands back its own
     * bitmap. A nine-patch is drawn at its intrinsic size into a new bitmap.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            // A non-opaque drawable needs an alpha channel, so it gets ARGB_8888, and an opaque
            // one gets the smaller RGB_565.
            Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw, because the drawable draws into its bounds and not
            // into the whole canvas.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    private void showDefault(BubbleImageView imageView) {

        // The default drawable is decoded to a bitmap so that resizeView has pixel dimensions to
        // scale from.
        Bitmap bitmap = BitmapFactory.decodeResource(imageView.getResources(), ImResources.Drawables.im_default_portrait);
        imageView.setImageBitmap(bitmap);
        resizeView(imageView, bitmap);
    }

    // 宽度取屏幕宽度的 35%，高度按图片宽高比缩放
    private void resizeView(BubbleImageView imageView, Bitmap bitmap) {
        // Example: a 1080 px wide screen gives a width of 378. An 800x600 bitmap then gives 600 *
        // (378 / 800) = 283.5, which is truncated to a height of 283.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        float width = (float) (0.35 * ScreenUtils.getScreenWidth(imageView.getContext()));
        layoutParams.width = (int) width;
        float height = bitmap.getHeight() * (width / (float) bitmap.getWidth());
        layoutParams.height = (int) height;
        // The params are set again so that the view is laid out with the new size.
        imageView.setLayoutParams(layoutParams);
    }


    @Override
    public void onDetached(EMMessage message) {

    }
}
