/*
 * Draws one dash per adapter item, centred along the bottom of the RecyclerView, and paints the
 * active colour over the dash of the first visible item. While that item scrolls off to the left,
 * the active colour moves from its dash onto the next one. getItemOffsets reserves indicatorHeight
 * pixels under each item so the dashes have room. onDrawOver draws every inactive dash first and
 * then the active part, and both passes share one Paint whose colour is set before each pass. The
 * layout manager must be a LinearLayoutManager because of the cast.
 */
package com.welretra.radella.im.livebroadcast;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DotIndicatorDecoration extends RecyclerView.ItemDecoration {

    /**
     * Taken from the system display metrics, not the RecyclerView's context; every size below is a
     * dp count multiplied by this factor.
     */
    private static final float density = Resources.getSystem().getDisplayMetrics().density;
    private final Paint paint;
    private final int indicatorHeight;
    private final float strokeWidth;
    private final float dashGap;
    private final float dashLength;

    private int activeColor = 0xFF00BA5F;
    private int inactiveColor = 0x26FFFFFF;

    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public DotIndicatorDecoration() {
        // With density 2 the sizes are a 6 px band and stroke, 16 px dashes and 8 px gaps.
        indicatorHeight = (int) (density * 3);

        strokeWidth = density * 3;
        dashLength = density * 8;
        dashGap = density * 4;

        paint = new Paint();
        // Round caps add half the stroke width at each end, so a drawn dash looks longer than
        // dashLength by one strokeWidth.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    private void drawInactiveDashes(Canvas _canvas, float dashStartX, float indicatorPosY, int itemCount) {
        paint.setColor(inactiveColor);
        // Distance from the start of one dash to the start of the next.
        float dashItemLength = dashLength + dashGap;
        // draw inactive indicators
        float avail_start_x = dashStartX;
        for (int i = 0; i < itemCount; i++) {
            _canvas.drawLine(avail_start_x, indicatorPosY, avail_start_x + dashLength, indicatorPosY, paint);
            avail_start_x += dashItemLength;
        }
    }
    
    @Override
    public void onDrawOver(Canvas _canvas, RecyclerView _parent, RecyclerView.State _state) {
        super.onDrawOver(_canvas, _parent, _state);

        int itemCount = _parent.getAdapter().getItemCount();

        // Dashes plus the gaps between them; max keeps zero items at width 0. With 4 items at
        // density 2 this is 16*4 + 3*8 = 88, so in a 400 px wide parent dashStartX = 156.
        float dashTotalWidth = dashLength * itemCount + Math.max(0, itemCount - 1) * dashGap;
        float dashStartX = (_parent.getWidth() - dashTotalWidth) / 2.0f;
        // Centre line of the strip at the parent's bottom edge.
        float dashPosY = _parent.getHeight() - (indicatorHeight / 2f);

        drawInactiveDashes(_canvas, dashStartX, dashPosY, itemCount);

        // draw active indicators
        LinearLayoutManager layoutManager = ((LinearLayoutManager)_parent.getLayoutManager());
        int activePosition = layoutManager.findFirstVisibleItemPosition();
        // When findFirstVisibleItemPosition() gives -1, only the inactive dashes are drawn.
        if (activePosition == -1) {
            return;
        }

        View activeChild = layoutManager.findViewByPosition(activePosition);
        int left = activeChild.getLeft();
        int width = activeChild.getWidth();

        // Fraction of the first visible child that has scrolled out on the left, for example left
        // -100 and width 400 give 0.25. The easing then shapes how the active colour slides.
        float percent = (((float)(-left)) / width);
        drawActiveDashes(_canvas, dashStartX, dashPosY, activePosition, interpolator.getInterpolation(percent), itemCount);
    }

    private void drawActiveDashes(Canvas _canvas, float dashStartX, float indicatorPosY, int activePosition, float percent, int itemCount) {
        paint.setColor(activeColor);

        float dashItemLength = dashLength + dashGap;
        // Exactly 0 only when the child's left edge sits at 0, since the easing maps 0 to 0.
        if (percent == 0.0f) {
            // no offset --> full dot on active scrollbar position
            float left = dashStartX + dashItemLength * activePosition;
            _canvas.drawLine(left, indicatorPosY, left + dashLength, indicatorPosY, paint);
        } else {
            // draw two dots on and next to the active scrollbar position
            float start_x;
            // With percent 0.25 and a 16 px dash this is 4. The current dash keeps its last 12 px
            // and the next dash gets its first 4 px, so the active length stays one dashLength.
            float dot_off_len = dashLength * percent;

            // draw the first dot
            start_x = dashStartX + activePosition * dashItemLength;
            _canvas.drawLine(start_x + dot_off_len, indicatorPosY, start_x + dashLength, indicatorPosY, paint);

            // draw the preview next active dot (?)
            if (activePosition < (itemCount - 1)) {
                start_x += dashItemLength;
                _canvas.drawLine(start_x, indicatorPosY, start_x + dot_off_len, indicatorPosY, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State _state) {
        super.getItemOffsets(outRect, view, parent, _state);
        // Every item gets this bottom inset, which keeps content clear of the indicator strip.
        outRect.bottom = indicatorHeight;
    }
}
