/*
 * Supplies header views and header positions for a sticky header decoration, reading from a
 * SectionAdapter's SectionDataSource. A flat position is a header position when it is the first
 * item of a section that has both a non-empty title and items. createHeaderView builds a styled
 * view from list_header, and bindHeader writes in the title of the section holding the position.
 * Sizes are in dp, and colors are read from resources at construction. Setters only affect headers
 * created afterwards.
 */
package com.welretra.radella.recyclerview;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretra.radella.R;
import com.welretra.radella.util.DensityUtils;

public class StickyHeaderCallbackImpl implements StickyHeaderDecoration.StickyHeaderAdapter
{
    private SectionAdapter adapter;
    private Context context;
    private int backgroundColor;
    private int titleColor;
    private int textSize = 14;
    private int headerHeight = 36;
    private int marginStart = 0;
    private int marginEnd = 0;

    public StickyHeaderCallbackImpl(Context context, SectionAdapter adapter)
    {
        this.adapter = adapter;
        // Only the application context is kept; it is used for inflation and dp conversion.
        this.context = context.getApplicationContext();
        this.backgroundColor = context.getResources().getColor(R.color.header_title_background);
        this.titleColor = context.getResources().getColor(R.color.black_666666);
    }

    private TextView findTitle(View headerView)
    {
        return headerView.findViewById(R.id.title);
    }

    @Override
    public boolean isStickyHeaderPosition(int position)
    {
        SectionDataSource dataSource = (SectionDataSource)adapter.getItems();
        SectionDataSource.SectionPosition sectionPosition = dataSource.getSectionPosition(position);
        if (sectionPosition == null || sectionPosition.offset != 0 )
            return false;
        return isHeaderSection(dataSource.getSection(sectionPosition.section));
    }

    @Override
    public View createHeaderView(int position)
    {
        // Inflated without a parent, so the title's layout params come from the layout file. The
        // margin calls require them to be MarginLayoutParams.
        View headerView = LayoutInflater.from(context).inflate(R.layout.list_header, null);

        headerView.setBackgroundColor(backgroundColor);

        TextView titleView = findTitle(headerView);
        titleView.setTextColor(titleColor);
        // The size is set in dp units, so it does not follow the user's font scale.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        android.view.ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
        layoutParams.height = DensityUtils.dp2px(context, headerHeight);
        ((ViewGroup.MarginLayoutParams)layoutParams).setMarginStart(DensityUtils.dp2px(context, marginStart));
        ((ViewGroup.MarginLayoutParams)layoutParams).setMarginEnd(DensityUtils.dp2px(context, marginEnd));

        titleView.setLayoutParams(layoutParams);

        return headerView;
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition)
    {
        return 0;
    }

    public void setBackgroundColor(int value)
    {
        this.backgroundColor = value;
    }

    public void setHeaderHeight(int value)
    {
        this.headerHeight = value;
    }

    public void setMarginStart(int value)
    {
        this.marginStart = value;
    }

    public void setMarginEnd(int value)
    {
        this.marginEnd = value;
    }

    public void setTitleColor(int value)
    {
        this.titleColor = value;
    }

    public void setTextSize(int v)
    {
        this.textSize = v;
    }

    protected boolean isHeaderSection(SectionDataSource.Section section)
    {
        // Untitled or empty sections get no sticky header; an empty section never owns a flat
        // position anyway.
        return !TextUtils.isEmpty(section.title) && section.items.size() != 0;
    }

    @Override
    public void bindHeader(int position, View holder)
    {
        SectionDataSource dataSource = (SectionDataSource)adapter.getItems();
        SectionDataSource.SectionPosition sectionPosition = dataSource.getSectionPosition(position);
        // A position past the end maps to no section and leaves the view unchanged.
        if (sectionPosition != null)
        {
            SectionDataSource.Section section = dataSource.getSection(sectionPosition.section);
            TextView titleView = holder.findViewById(R.id.title);
            titleView.setText(section.title);
        }
    }

}
