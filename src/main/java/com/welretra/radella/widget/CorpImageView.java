/*
 * An ImageView that, in "crop" mode, lets the user drag with one finger and pinch-zoom a bitmap
 * behind a 4:3 crop rectangle, and in "display" mode sizes itself to 4:3. Touch handling only
 * records deltas, scale, the finger midpoint and drawMode, then invalidates. onDraw then picks the
 * routine that rebuilds the matrix and commits the new offsets. Fit mode sets the base scale
 * minScale, and zoom is held between minScale and four times minScale. getRect turns the committed
 * offsets back into fractions of the scaled image. When sourceBitmap is null, ImageView's own
 * drawing is used.
 */
package com.welretra.radella.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.RatioRect;
import com.welretra.radella.util.DensityUtils;

/**
 * 自定义照片裁剪控件
 */
public class CorpImageView extends ImageView {

    /*用于图片缩放和平移的矩阵*/
    private Matrix matrix = new Matrix();
    /** 裁剪框的宽高 */
    private int viewWidth, viewHeight;
    /** 图片高宽缩放后的高宽 */
    private float scaledWidth,scaledHeight;
    /** 两指中心点坐标 */
    private float midX, midY;
    /** 图片当前偏移位置 */
    private float offsetX, offsetY;
    /** 每次滑动移动的距离 */
    private float deltaX, deltaY;
    /** 图片当前缩放比率 */
    private float scale, minScale;
    /** 图片缩放基础比率 */
    private float scaleFactor;
    /** 每次双指移动完毕后两指间的间距 */
    private double lastSpacing;
    /*上次单指触摸的坐标，-1表示尚未记录*/
    private float lastTouchX = -1;
    private float lastTouchY = -1;
    /*默认Fit屏幕显示,正在被拖动的矩阵*/
    private static final int MODE_FIT = 1;
    /**
     * Shares the drawMode field with ZOOM (2) and ZOOM_BACK (3), so all four values must stay
     * distinct.
     */
    private static final int MODE_DRAG = 4;
    /*判断双指触摸时的模式*/
    private static final int ZOOM = 2, ZOOM_BACK = 3;

    /**
     * Written by touch handling and setImageBitmap(RatioRect), and read by onDraw to choose how to
     * build the matrix.
     */
    private int drawMode;

    /**
     * Fractions of the image used to restore a crop position. When it is null, fit mode centers
     * the image instead.
     */
    private RatioRect ratioRect = null;
    /*当前View裁剪格式*/
    private String cropMode = "display";
    /*裁剪框*/
    private Rect cropRect = new Rect();
    /*当前图片资源的源Bitmap*/
    private Bitmap sourceBitmap;
    /**
     * With 4:3 the crop rectangle's height is three quarters of its width.
     */
    private float ratioWidth = 4.0f;
    private float ratioHeight = 3.0f;

    public CorpImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public CorpImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CorpImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CorpImageView, defStyleAttr, 0);
        cropMode = a.getString(R.styleable.CorpImageView_cropMode);
        a.recycle();
        if (cropMode == null) cropMode = "display";
        // Any value other than "display", including an unknown one, is treated as "crop". A
        // missing attribute means "display".
        if (!cropMode.equals("display")) cropMode = "crop";
        drawMode = MODE_FIT;
    }

    /**
     * Takes no bitmap. It only stores the position to restore and forces the next draw into fit
     * mode.
     */
    public void setImageBitmap(RatioRect ratioRect) {
        drawMode = MODE_FIT;
        this.ratioRect = ratioRect;
        invalidate();
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            if ("crop".equals(cropMode)) {
                // Crop mode leaves a 50 px margin on the left, top and right. For example, width
                // 1080 gives (50, 50, 1030, 785), a 980×735 box.
                cropRect.set(50, 50, getWidth() - 50, (int) ((getWidth() - 50 - 50) * ratioHeight / ratioWidth) + 50);
            } else {
                // Display mode spans the full width, so 1080 wide gives a height of 810.
                cropRect.set(0, 0, getWidth(), (int)(getWidth() * ratioHeight / ratioWidth));
            }
            // viewWidth and viewHeight are the crop box size, not the view size.
            viewWidth = cropRect.width();
            viewHeight = cropRect.height();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true below keeps the MOVE events coming in crop mode. Other modes use
        // ImageView's default handling.
        if ("crop".equals(cropMode)) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (event.getPointerCount() == 2) {
                        // A pointer count of 2 here means the second finger just landed, so its
                        // spacing becomes the baseline for the pinch.
                        lastSpacing = spacing(event);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    if (event.getPointerCount() == 2) {
                        // Going from two fingers to one clears the last position, so the remaining
                        // finger's next move starts fresh instead of jumping.
                        lastTouchX = -1;
                        lastTouchY = -1;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    lastTouchX = -1;
                    lastTouchY = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1) {/*单指滑动*/
                        float x = event.getX();
                        float y = event.getY();
                        // The first move after a reset only records the position, which makes this
                        // move's delta zero.
                        if(lastTouchX == -1 && lastTouchY==-1){
                            lastTouchX = x;
                            lastTouchY = y;
                        }
                        drawMode = MODE_DRAG;
                        /*计算本次移动距离*/
                        deltaX = x - lastTouchX;
                        deltaY = y - lastTouchY;
                        /*碰到边界*/
                        if (offsetX + deltaX > 0) {
                            deltaX = 0;
                        } else if ((viewWidth - (offsetX + deltaX)) > scaledWidth) {
                            deltaX = 0;
                        }
                        /*碰到边界*/
                        if (offsetY + deltaY > 0) {
                            deltaY = 0;
                        } else if ((viewHeight - (offsetY + deltaY)) > scaledHeight) {
                            deltaY = 0;
                        }
                        invalidate();
                        lastTouchX = x;
                        lastTouchY = y;
                    } else if (event.getPointerCount() == 2) {/*双指滑动*/
                        midPoint(event);
                        double currentSpacing = spacing(event);
                        // The zoom direction is judged against the spacing from the last applied
                        // step, not from the first touch.
                        if (currentSpacing > lastSpacing) {
                            drawMode = ZOOM;
                        } else {
                            drawMode = ZOOM_BACK;
                        }
                        // Steps that push past a limit are ignored, and lastSpacing then stays
                        // unchanged. For example, pinching out at four times minScale does
                        // nothing.
                        if ((drawMode == ZOOM && scale < minScale * 4.0f) || (drawMode == ZOOM_BACK && scale > minScale)) {
                            // This is the spacing ratio, so 300 px growing to 330 px scales by 1.1
                            // and is then clamped to the allowed range.
                            scaleFactor = (float)(currentSpacing / lastSpacing);
                            scale *= scaleFactor;
                            if (scale>minScale * 4.0f) {
                                scale = minScale * 4.0f;
                            }else if(scale < minScale){
                                scale = minScale;
                            }
                            invalidate();
                            lastSpacing = currentSpacing;
                        }
                    }
                    break;
            }
        }else{
            return super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sourceBitmap != null) {
            switch (drawMode) {
                // MODE_FIT breaks out to the shared drawBitmap below, using the matrix drawFitMode
                // just built. The other modes return after drawing themselves.
                case MODE_FIT:
                    drawFitMode(canvas);
                    break;
                case ZOOM:
                case ZOOM_BACK:
                    drawZoomMode(canvas);
                    return;
                case MODE_DRAG:
                    drawMoveMode(canvas);
                    return;
                default:
                    break;
            }
            canvas.drawBitmap(sourceBitmap, matrix, null);
        } else {
            super.onDraw(canvas);
        }
    }

    private void drawZoomMode(Canvas canvas) {
        matrix.reset();
        matrix.postScale(scale, scale);
        float currentW = sourceBitmap.getWidth() * scale;
        float currentH = sourceBitmap.getHeight() * scale;
        float x, y;
        // The check uses the scaled size from before this step, and an image narrower than the box
        // is centered on that axis.
        if(scaledWidth < viewWidth){
            x = (viewWidth - currentW)/2;
        }else {
            // Keeps the image point under the finger midpoint fixed. For example, offset -100,
            // midpoint 400 px right of the box and factor 1.1 give -110 - 40 = -150, which is then
            // clamped to the box edges.
            x = offsetX * scaleFactor + (midX - cropRect.left) * (1 - scaleFactor);
            if (x > 0) {
                x = 0;
            } else if ((viewWidth - x) > currentW) {
                x = viewWidth - currentW;
            }
        }
        if(scaledHeight<viewHeight){
            y = (viewHeight - currentH)/2;
        }else{
            y = offsetY * scaleFactor + (midY - cropRect.top) * (1 - scaleFactor);
            if(y > 0){
                y = 0;
            }else if((viewHeight - y) > currentH){
                y = viewHeight - currentH;
            }
        }
        // Offsets are stored relative to the crop box, so the box's left and top are added only
        // when building the matrix.
        matrix.postTranslate(cropRect.left + x, cropRect.top + y);
        // Committing offsets and scaled size here is what later drags, zooms and getRect rely on.
        offsetX = x;
        offsetY = y;
        scaledWidth = currentW;
        scaledHeight = currentH;
        canvas.drawBitmap(sourceBitmap, matrix, null);
    }

    /**
     * Applies the pending delta once and clears it, so a redraw without a new move does not shift
     * the image again.
     */
    private void drawMoveMode(Canvas canvas) {
        matrix.reset();
        float x = offsetX + deltaX;
        float y = offsetY + deltaY;
        matrix.postScale(scale, scale);
        matrix.postTranslate(cropRect.left + x, cropRect.top + y);
        offsetX = x;
        offsetY = y;
        deltaX = 0;
        deltaY = 0;
        canvas.drawBitmap(sourceBitmap, matrix, null);
    }
    /**
     * 显示图片：让一边缩放为对应的cropRect的长度，再对另一边按同比例缩放
     */
    private void drawFitMode(Canvas canvas) {
        if(sourceBitmap != null) {
            matrix.reset();
            float scale = 0, x = 0, y = 0;
            int sW = sourceBitmap.getWidth();
            int sH = sourceBitmap.getHeight();
            if (ratioRect == null) {
                // A bitmap narrower in aspect than the box fills its width, any other its height.
                if (viewWidth / (sW * 1.0f) > viewHeight / (sH * 1.0f)) {
                    scale = viewWidth / (sW * 1.0f);
                    matrix.postScale(scale, scale);
                    y = (viewHeight - sH * scale) / 2;
                    matrix.postTranslate(cropRect.left + x, cropRect.top + y);
                    offsetX = x;
                    offsetY = y;
                    minScale = scale;
                    this.scale = scale;
                } else {
                    scale = viewHeight / (sH * 1.0f);
                    matrix.postScale(scale, scale);
                    x = (viewWidth - sW*scale) / 2;
                    matrix.postTranslate(cropRect.left + x, cropRect.top + y);
                    offsetX = x;
                    offsetY = y;
                    minScale = scale;
                    this.scale = scale;
                }
                // minScale is this fit scale, so zooming out stops where the image just covers the
                // box.
                scaledWidth = sW * minScale;
                scaledHeight = sH * minScale;
            } else {
                // Picks the axis whose pixel size is closer to the box. For example, a saved ratio
                // width of 0.5, box width 980 and bitmap width 2000 give scale 0.98.
                if (Math.abs(sW - viewWidth) < Math.abs(sH - viewHeight)) {
                    scale = cropRect.width() / ratioRect.getRatioWidth() / sW;
                    matrix.postScale(scale, scale);
                    // The offset is the stored left/top fraction multiplied by the scaled image
                    // size.
                    x = sW * scale * ratioRect.getLeft();
                    y = sH * scale * ratioRect.getTop();
                    matrix.postTranslate(cropRect.left + x, cropRect.top + y);
                    offsetX = x;
                    offsetY = y;
                    minScale = scale;
                    this.scale = scale;
                    scaledWidth = sW * minScale;
                    scaledHeight = sH * minScale;
                } else {
                    scale = cropRect.height() / ratioRect.getRatioHeight() / sH;
                    matrix.postScale(scale, scale);
                    x = sW * scale * ratioRect.getLeft();
                    y = sH * scale * ratioRect.getTop();
                    matrix.postTranslate(cropRect.left + x, cropRect.top + y);
                    offsetX = x;
                    offsetY = y;
                    minScale = scale;
                    this.scale = scale;
                    scaledWidth = sW * minScale;
                    scaledHeight = sH * minScale;
                }
            }
            canvas.drawBitmap(sourceBitmap, matrix, null);
        }
    }

    private double spacing(MotionEvent event) {
        // Euclidean distance between the first two pointers, in pixels.
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    private void midPoint(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        midX = (x1 + x2) / 2;
        midY = (y1 + y2) / 2;
    }

    /**
     * Offsets are at or below zero, so left and top come out at or below zero. For example, offset
     * -245 and scaled width 1470 give left -0.167 and right (-245 + 980) / 1470 = 0.5.
     */
    public RatioRect getRect() {
        //通过scaledWidth计算出当前图片整体占比，再通过offset得出不同点
        float left = offsetX/scaledWidth;
        float top = offsetY/scaledHeight;
        float right = (offsetX + cropRect.width())/scaledWidth;
        float bottom = (offsetY + cropRect.height())/scaledHeight;
        return new RatioRect(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if("display".equals(cropMode)){
            // Display mode forces a 4:3 height from the measured width. Crop mode keeps the
            // parent's height minus 40 dp.
            setMeasuredDimension(getMeasuredWidth(),(int)(getMeasuredWidth() * ratioHeight / ratioWidth));
        }else{
            setMeasuredDimension(getMeasuredWidth(),getMeasuredHeight()- DensityUtils.dp2px(getContext(),40.0f));
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    public Bitmap getSourceBitmap(){
        return sourceBitmap;
    }
}
