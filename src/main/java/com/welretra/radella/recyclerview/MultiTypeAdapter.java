/*
 * Adapts an ItemList to RecyclerView by handing each item to a registered ItemProvider.
 * getItemViewType picks the first provider, in key order, whose accepts returns true, and uses its
 * key as the view type. Creation, binding, attach, detach, recycle and item-id callbacks are then
 * routed to that provider by view type. Providers must be registered before items are shown. The
 * list mutators change the ItemList first and then send the matching notify call.
 */
package com.welretra.radella.recyclerview;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MultiTypeAdapter extends RecyclerView.Adapter
{
	/**
	 * Keys are view types. register keeps them contiguous from 0, which is what lets getProvider
	 * use valueAt with a view type as the index.
	 */
	private SparseArray<ItemProvider> providers = new SparseArray<ItemProvider>();
	protected ItemList items = new ListDataSource(null);

	public static abstract class ItemProvider<VH extends RecyclerView.ViewHolder, T>
	{
		public abstract boolean accepts(Object item);

		public abstract VH createViewHolder(ViewGroup parent);

		public abstract void onBind(T item, VH holder, int position);

		public void bind(T item, VH holder, int position, List payloads)
		{
			onBind(item, holder, position);
		}

		public void onViewAttached(VH holder)
		{
		}
	
		public void onViewDetached(VH holder)
		{
		}
	
		public void onViewRecycled(VH holder)
		{
		}
	
		public long getItemId(T item, int position)
		{
			return -1;
		}
	}

	private int findProviderType(Object item)
	{
		if (item != null)
		{
			final int size = providers.size();
			for (int i = 0; i < size; i++)
			{
				ItemProvider provider = providers.valueAt(i);
				if (provider.accepts(item))
					return providers.keyAt(i);
			}
		}
		throw new NullPointerException("no provider for " + item.getClass());
	}

	private ItemProvider getProvider(int index)
	{
		return providers.valueAt(index);
	}

	public void register(ItemProvider itemProvider)
	{
		// Starts at the current size and skips taken keys. With keys 0..n-1 already present, this
		// yields n.
		int type = providers.size();
		while (providers.get(type) != null)
			++type;
		
		providers.put(type, itemProvider);
	}

	public void setItems(@Nullable List items)
	{
		setItems(new ListDataSource(items));
	}
	
	public void setItems(@NonNull ItemList items)
	{
		this.items = items;
		notifyDataSetChanged();
	}

	public void remove(Object item)
	{
		int index = items.indexOf(item);
		if(index >= 0)
			removeRange(index, 1);
	}

	public void removeRange(int position, int count)
	{
		items.removeRange(position, count);
		notifyItemRangeRemoved(position, count);
	}

	public void updateItem(int position, Object item)
	{
		// Replaces an item by inserting the new one before the old one, then removing the old one,
		// which is now at position + 1.
		items.add(position, item);
		items.remove(position + 1);
		notifyItemChanged(position);
	}

	public void updateItem(Object item)
	{
		int index = indexOf(item);
		if (index >= 0)
			updateItem(index, item);
	}

	public ItemList getItems()
	{
		return items;
	}

	public Object getItem(int position)
	{
		return items.get(position);
	}

	public int indexOf(Object item)
	{
		return items == null || item == null ? -1 : items.indexOf(item);
	}

	@Override
	public int getItemCount()
	{
		return items != null ? items.size() : 0;
	}

	@Override
	public int getItemViewType(int position)
	{
		return findProviderType(items.get(position));
	}

	public void insertAll(int position, List subItems)
	{
		if(items != null)
			items.insertAll(position, subItems);
		else {
			// With no list, the given items become the whole list, so the inserted range starts at
			// 0.
			setItems(subItems);
			position = 0;
		}
		notifyItemRangeInserted(position, subItems.size());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return getProvider(viewType).createViewHolder(parent);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads)
	{
		// Without payloads a full bind runs. With payloads they go to the provider's bind, whose
		// default ignores them and calls onBind.
		if (payloads == null || payloads.size() == 0)
			onBindViewHolder(holder, position);
		else
			getProvider(holder.getItemViewType()).bind(items.get(position), holder, position, payloads);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		getProvider(holder.getItemViewType()).onBind(items.get(position), holder, position);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder)
	{
		getProvider(holder.getItemViewType()).onViewRecycled(holder);
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
	{
		getProvider(holder.getItemViewType()).onViewAttached(holder);
	}
	
	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
	{
		getProvider(holder.getItemViewType()).onViewDetached(holder);
	}

	@Override
	public long getItemId(int position)
	{
		// For an in-range position, the item's provider supplies the id, which is -1 unless
		// overridden. Otherwise the base adapter's id is used.
		if(this.items != null && this.items.size() > 0 && this.items.size() > position)
			return (getProvider(findProviderType(items.get(position)))).getItemId(items.get(position), position);

		return super.getItemId(position);
	}
}
