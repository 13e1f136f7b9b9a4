/*
 * Calls onLoadMore when a vertical list scrolls close to its end. attach must run first, because
 * the other methods read the layout manager it stores. setEnabled(true) is also needed, since
 * loading is off by default. Each trigger sets loading, which blocks further triggers until
 * resetLoading is called. A downward scroll runs the check, and so does a scroll that settles on
 * the last item.
 */
package com.welretra.radella.recyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.util.Logger;

/**
 * 上拉加载
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener
{
	private LinearLayoutManager layoutManager;
	private boolean loading = false;
	private boolean enabled = false;

	public void attach(RecyclerView recyclerView)
	{
		RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
		
		if (!(lm instanceof LinearLayoutManager) || ((LinearLayoutManager)lm).getOrientation() != LinearLayoutManager.VERTICAL)
			throw new AssertionError("can be only add to recyclerview with VERTICAL LinearLayoutManager");
		
		this.layoutManager = (LinearLayoutManager)lm;
		recyclerView.addOnScrollListener(this);
	}
	
	public void resetLoading()
	{
		loading = false;
	}
	
	public void detach(RecyclerView recyclerView)
	{
		recyclerView.removeOnScrollListener(this);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	protected void checkLoadMore(RecyclerView recyclerView)
	{
		final int childCount = recyclerView.getChildCount();
		final int itemCount = layoutManager.getItemCount();
		final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
		
		// Example: 20 items, first visible position 12 and 7 attached children give 19 >= 19, so
		// loading starts. loading is set before posting so that repeated scroll events do not
		// queue more calls.
		if (!loading && enabled && firstVisibleItemPosition + childCount >= itemCount - 1)
		{
			loading = true;
			try
			{
				recyclerView.post(new Runnable()
				{
					@Override
					public void run()
					{
						onLoadMore(EndlessScrollListener.this);
					}
					
				});
			}
			catch(Exception ignored)
			{
				Logger.error("加载更多错误");
			}
		}
	}
	
	public boolean isLoading()
	{
		return loading;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState)
	{
		if (newState == RecyclerView.SCROLL_STATE_IDLE)
		{
			final int lastVisibleItemIndex = layoutManager.findLastVisibleItemPosition();
			// After scrolling stops on the last item, the check runs again 400 ms later, so a list
			// resting at its end is re-checked even without another downward scroll.
			if (lastVisibleItemIndex == recyclerView.getAdapter().getItemCount()-1)
			{
				recyclerView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						checkLoadMore(recyclerView);
					}
				}, 400);
			}
		}
	}
	
	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy)
	{
		if (dy <= 0)
			return;
		
		if (((LinearLayoutManager)recyclerView.getLayoutManager()).getOrientation() != LinearLayoutManager.VERTICAL)
			return;
		
		checkLoadMore(recyclerView);
	}

	public abstract void onLoadMore(EndlessScrollListener scrollListener);
	
}
