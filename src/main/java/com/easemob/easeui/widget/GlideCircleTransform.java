/*
 * Crops a bitmap into a circle sized to the smaller output dimension. A square taken from the
 * middle of the source image is scaled to fill that circle. When the flag given at construction is
 * set, a white outline circle is drawn first. The same flag also changes the id string returned by
 * getId.
 */
package com.easemob.easeui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.b.a.c_2;
import com.bumptech.glide.load.resource.bitmap.d;

/**
 * The board flag set in the constructor is read by circleCrop and getId, so one instance always
 * yields the same shape and id.
 */
public class GlideCircleTransform extends d {

    public static final String TAG = GlideCircleTransform.class.getSimpleName();

    private boolean mIsShowBoard = false;

    public GlideCircleTransform(Context context, boolean isShowBoard) {
        super(context);
        mIsShowBoard = isShowBoard;
    }

    @Override
    protected Bitmap transform(c_2 pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Glide hands in the requested output size; all of the work is delegated to circleCrop.
        return circleCrop(pool, toTransform, outWidth, outHeight);
    }

    private Bitmap circleCrop(c_2 pool, Bitmap source, int outWidth, int outHeight) {
        if (source == null) return null;

        // The result is square and the circle fits it, e.g. outWidth 200 and outHeight 150 give a
        // 150x150 bitmap.
        int size = Math.min(outWidth, outHeight);

        // If this call returns null, a fresh bitmap of the same size and config is created below,
        // so result is never null past this point.
        Bitmap result = pool.a(size, size, Bitmap.Config.ARGB_8888);
        if (result == null)
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        //取图片最小边
        int minEdge = Math.min(source.getWidth(), source.getHeight());
        //以最小边为边长裁剪源图的偏移
        int xOffset = (source.getWidth() - minEdge) / 2;
        // Centers the square crop, e.g. a 400x300 source gives minEdge 300, xOffset 50, yOffset 0.
        int yOffset = (source.getHeight() - minEdge) / 2;
        //渲染器
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        //缩放、裁剪坐标
        Matrix matrix = new Matrix();
        // The translate is applied before the scale, so the offsets stay in source pixels;
        // reversing the order would shift by scaled amounts.
        matrix.postTranslate(-xOffset, -yOffset);
        // Maps the cropped square onto the output, e.g. size 150 over minEdge 300 gives 0.5.
        float scale = (float) size / minEdge;
        matrix.postScale(scale, scale);
        shader.setLocalMatrix(matrix);
        //源图渲染
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);
        //绘制边框白线
        float radius = size / 2f;
        // The outline is drawn before the image circle, which uses the same center and is painted
        // on top of it.
        if (mIsShowBoard) {
            Paint boardPaint = new Paint();
            boardPaint.setStyle(Paint.Style.STROKE);
            boardPaint.setColor(Color.WHITE);
            float width = 0;
            boardPaint.setStrokeWidth(width);
            boardPaint.setAntiAlias(true);
            canvas.drawCircle(radius, radius, radius - width / 2, boardPaint);
        }
        canvas.drawCircle(radius, radius, radius - 0f, paint);
        return result;
    }

    @Override
    public String getId() {
        // Instances with and without the board return different ids, e.g. the class name alone
        // versus the class name plus "_show_board".
        return getClass().getName() + (mIsShowBoard ? "_show_board" : "");
    }

}
