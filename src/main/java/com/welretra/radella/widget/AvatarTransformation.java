/*
 * Glide transformation that circle-crops an avatar. When elevated, the circle is shrunk and
 * centred inside a translucent black disc of the full size, which forms a shadow ring shadowSize
 * wide.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * An avatar: the picture cut to a circle; an elevated one sits inside a soft shadow ring
 * (4 dp, as WelretraAvatarImageView's shadow).
 */
public class AvatarTransformation extends BitmapTransformation {
    private static final String ID = "com.welretra.radella.widget.AvatarTransformation";
    private final boolean elevated;
    private final float shadowSize;

    public AvatarTransformation(Context context, boolean elevated) {
        this.elevated = elevated;
        // 4 dp in pixels: at density 2 the ring is 8 px wide.
        this.shadowSize = 4 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        if (!elevated) {
            return circle;
        }
        // Example: a 200 px circle at density 2 gives inner = round(200 - 16) = 184, drawn at
        // offset 8 on each side.
        int size = Math.min(circle.getWidth(), circle.getHeight());
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        // The output starts fully transparent, so only the disc and the avatar show.
        result.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(result);
        Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadow.setColor(0x33000000);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, shadow);
        // The floor of 1 keeps the scaled size valid when the ring would be wider than the image.
        int inner = Math.max(1, Math.round(size - 2 * shadowSize));
        Bitmap scaled = Bitmap.createScaledBitmap(circle, inner, inner, true);
        canvas.drawBitmap(scaled, (size - inner) / 2f, (size - inner) / 2f, null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Glide reuses results for equal transformations. Equality, hash and disk key all depend
        // on ID and elevated alone, so flat and elevated avatars are cached apart.
        return o instanceof AvatarTransformation && ((AvatarTransformation) o).elevated == elevated;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + (elevated ? 1 : 0);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + elevated).getBytes(Charset.forName("UTF-8")));
    }
}
