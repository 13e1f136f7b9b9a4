/*
 * Draws a text string, centred both ways, onto a newly created ARGB_8888 bitmap whose size comes
 * from the measured text. The font size is converted from sp by DensityUtils, and the text colour
 * is read from a colour resource id.
 */
package com.welretra.radella.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class TextBadgeFactory {
    /**
     * The bitmap is the measured text width plus 20 px wide and the font size plus 12 px tall. For
     * example, if spToPx gives 28, the measuring size is 29, so the height is 41.
     */
    public static Bitmap createTextBadge(Context context, String text, int fontSizeDp, int textColorId) {
        // The measuring paint uses one pixel more than the drawing paint, so the bitmap comes out
        // slightly larger than the drawn text.
        int fontSize = DensityUtils.spToPx(context,fontSizeDp) + 1;
        Paint measurePaint = new Paint();
        measurePaint.setTextSize(fontSize);

        int width = (int)measurePaint.measureText(text);
        int height = fontSize + 12;

        Bitmap bitMap = Bitmap.createBitmap(width + 20, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitMap);
        Paint paint = new Paint();
        // The rectangle leaves 5 px on each side of the bitmap, which is width + 20 wide, and
        // spans its full height.
        RectF rect = new RectF(5,0,width+15,height);
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        // 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。
        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
        paint.setColor(0x00000000);
        canvas.drawRoundRect(rect, 5, 5, paint);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(context.getResources().getColor(textColorId));
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(2);
        textPaint.setTextSize(DensityUtils.spToPx(context,fontSizeDp));
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centres the text vertically. For a 41 px rect with a font top of -30 and a bottom of 8,
        // the baseline is (41 - 8 + 30) / 2 = 31.
        int baseline = (int) ((rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rect.centerX(), baseline, textPaint);

        canvas.save();
        canvas.restore();

        return bitMap;
    }
}
