/*
 * Base ItemTouchHelper callback for swipe-only lists that paints a red background and a delete
 * icon in the gap an item leaves while it slides sideways. Dragging is disabled, and subclasses
 * supply onSwiped to act on a finished swipe. onChildDraw draws the background and icon first and
 * then lets the parent translate the item over them.
 */
package com.welretra.radella.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;

public abstract class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {
    private int swipeFlags;
    private ColorDrawable background;
    private int backgroundColor;
    private Drawable deleteIcon;
    private int iconWidth;
    private int iconHeight;

    /**
     * Only the START and END bits of swipeFlags are kept, so UP or DOWN bits passed in are
     * ignored; the drag directions are 0. The icon, its intrinsic size and the color are loaded
     * once here and reused on every frame.
     */
    protected SwipeDeleteCallback(Context context, int swipeFlags) {
        // 只保留 START | END 方向
        super(0, swipeFlags & (ItemTouchHelper.START | ItemTouchHelper.END));

        this.swipeFlags = swipeFlags & (ItemTouchHelper.START | ItemTouchHelper.END);

        deleteIcon = ContextCompat.getDrawable(context, R.drawable.icon_delete);

        backgroundColor = ContextCompat.getColor(context, android.R.color.holo_red_dark);
        iconWidth = deleteIcon.getIntrinsicWidth();
        iconHeight = deleteIcon.getIntrinsicHeight();
        background = new ColorDrawable();
    }

    /**
     * Always false, so items are never reordered.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                            boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;
        int itemHeight = itemView.getBottom() - itemView.getTop();

        background.setColor(backgroundColor);

        // For dX = -200 and right = 1080 the background spans 880 to 1080; a positive dX fills
        // from the left edge instead, and dX = 0 gives a zero-width rectangle.
        if (isLeftSwipe(dX, recyclerView)) {
            background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        } else {
            background.setBounds(itemView.getLeft(), itemView.getTop(),itemView.getLeft() + (int)  dX, itemView.getBottom());
        }

        // 画出红色背景
        background.draw(c);

        // 图标在item中垂直居中，水平方向与滑出一侧的边缘保持相同间距
        int top = itemView.getTop() + (itemHeight - iconHeight) / 2;
        // The horizontal margin equals the vertical gap: item height 120 with icon height 48 gives
        // 36, so on a left swipe the icon runs from right-84 to right-36.
        int margin = (itemHeight - iconHeight) / 2;
        int left;
        int right;

        if (isLeftSwipe(dX, recyclerView)) {
            left = itemView.getRight() - margin - iconWidth;
        } else {
            left = itemView.getLeft() + margin;
        }

        if (isLeftSwipe(dX, recyclerView)) {
            right = itemView.getRight() - margin;
        } else {
            right = itemView.getLeft() + margin + iconWidth;
        }

        int bottom = top + iconHeight;
        deleteIcon.setBounds(left, top, right, bottom);

        deleteIcon.draw(c);

        // Called last so the item view is translated on top of the background and icon drawn
        // above.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Only the sign of dX decides the side; the view argument is not used.
     */
    private boolean isLeftSwipe(float dX, View itemView) {
        return dX < 0;
    }
}
