/*
 * Restricts MultiTypeAdapter to a SectionDataSource, so adapter positions map onto sections. A
 * plain list becomes one untitled section. A list whose first element is a Section is taken as a
 * list of sections.
 */
package com.welretra.radella.recyclerview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class SectionAdapter extends MultiTypeAdapter
{
	public SectionAdapter()
	{
		this.items = new SectionDataSource();
	}

	@Override
	public void setItems(@Nullable List items)
	{
		if (items == null || items.size() == 0 || !(items.get(0) instanceof SectionDataSource.Section))
		{
			SectionDataSource dataSource = new SectionDataSource();
			dataSource.addSection(null, items);
			setItems(dataSource);
		}
		else
			setItems(new SectionDataSource(items));
	}
	
	@Override
	public void insertAll(int position, List items)
	{
		if (items == null || items.size() == 0)
			return;

		// Here position is used as a section index rather than an item index, and a full refresh
		// is sent instead of a range notification.
		if (items.get(0) instanceof SectionDataSource.Section)
		{
			SectionDataSource dataSource = (SectionDataSource)getItems();
			for(SectionDataSource.Section section:(List<SectionDataSource.Section>)items)
				dataSource.insertSection(position, section);
			notifyDataSetChanged();
		}
		else
			super.insertAll(position, items);
	}
	
	@Override
	public void setItems(@NonNull ItemList items)
	{
		if (items == null)
			items = new SectionDataSource();
		
		// Other ItemList types are rejected because getItems() is cast to SectionDataSource in
		// insertAll and by header callbacks.
		if (!(items instanceof SectionDataSource))
			throw new RuntimeException("datasource must be a kind of SectionListDataSource");
		
		this.items = items;
		notifyDataSetChanged();
	}

}
