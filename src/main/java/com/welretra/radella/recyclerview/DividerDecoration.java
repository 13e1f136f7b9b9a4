/*
 * Draws a horizontal divider under each child of a RecyclerView and reserves the same space below
 * that child. getItemOffsets and onDraw both ask shouldDrawDivider for each child, so the reserved
 * space and the painting stay in step. Both take the height from the divider drawable's intrinsic
 * height. The drawable comes from a DividerDrawableHolder, which may indent it on the start side.
 * An optional underlay is painted first at the full divider bounds, so it also fills the indented
 * part.
 */
package com.welretra.radella.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.drawable.DrawableFactory;
import com.welretra.radella.util.DensityUtils;

public class DividerDecoration extends RecyclerView.ItemDecoration
{
	public interface DividerFilter
	{
		boolean accept(int position);
	}

	private DividerFilter filter;
	private DividerDrawableHolder holder;
	/**
	 * Painted behind the divider across the whole divider width; null means nothing is painted
	 * behind it.
	 */
	private Drawable underlay = null;
	private final Rect bounds = new Rect();
	/**
	 * When false, the item at the final adapter position gets neither a divider nor a bottom
	 * offset.
	 */
	private boolean showLastDivider = true;

	public DividerDecoration(int color)
	{
		setDrawable(DrawableFactory.createRectDrawable(color));
	}

	public void setFilter(DividerFilter filter)
	{
		this.filter = filter;
	}
	
	public void hideLastDivider()
	{
		showLastDivider = false;
	}
	
	private void setDrawable(Drawable drawable)
	{
		setDrawable(drawable, 0);
	}

	private void setDrawable(Drawable drawable, int inset)
	{
		holder = new DividerDrawableHolder(drawable, inset);
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state)
	{
		boolean rtl;
		if (parent.getLayoutManager() == null || holder == null)
			return;
		rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
		final Drawable dividerDrawable = holder.getDrawable(rtl);

		if (dividerDrawable == null)
			return;

		int dividerLeft;
		int dividerRight;
		int dividerTop;
		int dividerBottom;
		canvas.save();
		// With clipToPadding the divider spans only the padded width and the canvas is clipped to
		// the padded area, so dividers of partly scrolled-out children do not paint into the
		// padding. The save and restore calls keep this clip from affecting later drawing.
		if (parent.getClipToPadding())
		{
			// In RTL the end padding is on the left, so left and right swap their padding sources.
			if (rtl)
			{
				dividerLeft = parent.getPaddingEnd();
				dividerRight = parent.getWidth() - parent.getPaddingStart();
			}
			else
			{
				dividerLeft = parent.getPaddingStart();
				dividerRight = parent.getWidth() - parent.getPaddingEnd();
			}
			canvas.clipRect(dividerLeft,
					parent.getPaddingTop(),
					dividerRight,
					parent.getHeight() - parent.getPaddingBottom());
		}
		else
		{
			dividerLeft = 0;
			dividerRight = parent.getWidth();
		}
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			final View child = parent.getChildAt(i);
			if (shouldDrawDivider(child, parent, state))
			{
				// The decorated bounds include the bottom offset from getItemOffsets, so the
				// divider fills exactly that strip, and translationY makes it follow the child
				// during animations. For example, bounds.bottom 300, translation 10 and intrinsic
				// height 2 give top 308 and bottom 310.
				parent.getDecoratedBoundsWithMargins(child, bounds);
				dividerBottom = bounds.bottom + Math.round(child.getTranslationY());
				dividerTop = dividerBottom - dividerDrawable.getIntrinsicHeight();
				if (underlay != null)
				{
					underlay.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
					underlay.draw(canvas);
				}
				dividerDrawable.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);

				dividerDrawable.draw(canvas);
			}
		}
		canvas.restore();
	}
	
	public DividerDecoration(Context context, @DrawableRes int drawable)
	{
		setDrawable(context.getResources().getDrawable(drawable));
	}

	public DividerDecoration(Drawable drawable)
	{
		setDrawable(drawable);
	}

	public DividerDecoration(Context context, int color, int thickness)
	{
		this(context, color, thickness, null);
	}

	public DividerDecoration(Context context, int color, int thickness, int underlayColor)
	{
		this(context, color, thickness, new ColorDrawable(underlayColor));
	}

	/**
	 * thickness is read as dp and converted to pixels, then used as the start inset of a rectangle
	 * drawable in color. underlay may be null.
	 */
	public DividerDecoration(Context context, int color, int thickness, Drawable underlay)
	{
		setDrawable(DrawableFactory.createRectDrawable(color), DensityUtils.dp2px(context, thickness));
		this.underlay = underlay;
	}

	protected boolean shouldDrawDivider(View view, RecyclerView parent, RecyclerView.State state)
	{
		int position = parent.getChildAdapterPosition(view);
		// Compares against the adapter's count, so only the divider under the final adapter
		// position is hidden, wherever that item is on screen.
		if (!showLastDivider && position == parent.getAdapter().getItemCount() - 1)
			return false;
		return filter != null ? filter.accept(position) : true;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
		final Drawable dividerDrawable = holder == null ? null : holder.getDrawable(rtl);
		
		// Reserves exactly the drawable's intrinsic height below the item, matching what onDraw
		// paints. No drawable, or a rejected position, gives no offset.
		if (dividerDrawable == null)
			outRect.set(0, 0, 0, 0);
		else if (!shouldDrawDivider(view, parent, state))
			outRect.set(0, 0, 0, 0);
		else
			outRect.set(0, 0, 0, dividerDrawable.getIntrinsicHeight());
	}
	
	private static class DividerDrawableHolder
	{
		Drawable drawable;
		boolean cachedRtl = false;
		int inset;

		private Drawable insetDrawable;

		public DividerDrawableHolder(Drawable drawable, int inset)
		{
			this.drawable = drawable;
			this.inset = inset;
		}
		
		public Drawable getDrawable(boolean rtl)
		{
			if (inset != 0)
			{
				// The InsetDrawable is built lazily and rebuilt whenever rtl differs from
				// cachedRtl.
				if (insetDrawable == null || rtl != cachedRtl)
				{
					// Start is on the right in RTL, so the inset goes on the right edge, and on
					// the left in LTR. Top and bottom insets stay zero, so the intrinsic height
					// equals that of the wrapped drawable.
					if (rtl)
						insetDrawable = new InsetDrawable(drawable, 0, 0, inset, 0);
					else
						insetDrawable = new InsetDrawable(drawable, inset, 0, 0, 0);
				}
				return insetDrawable;
			}
			else
				return drawable;
		}
	}

}
