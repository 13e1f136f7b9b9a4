/*
 * Presents a list of sections as one flat ItemList, where a flat position counts items across the
 * sections in order. Flat positions are turned into (section, offset) pairs by a linear walk over
 * the sections. Item changes go through insertItems and removeItems, which also update the cached
 * itemCount that size returns. Changes made directly to the list from getSections, or to a
 * section's items, bypass that count.
 */
package com.welretra.radella.recyclerview;

import java.util.ArrayList;
import java.util.List;

public class SectionDataSource implements ItemList
{
    public static class SectionPosition
    {
        public int section;
        public int offset;
        public SectionPosition(int section, int offset)
        {
            this.section = section;
            this.offset = offset;
        }
    }

    public static class Section
    {
        public String title;
        public List items;
        public Section(String title, List items)
        {
            this.title = title;
            // The items list is copied, so later changes to the caller's list do not reach the
            // section; null gives an empty list.
            if (items != null)
                this.items = new ArrayList(items);
            else
                this.items = new ArrayList();
        }
    }

    private List<Section> sections = new ArrayList<SectionDataSource.Section>();
    /**
     * Sum of all section sizes, kept in step by insertSection, insertItems and removeItems.
     */
    private int itemCount = 0;

    public SectionDataSource()
    {
        this.itemCount = 0;
    }

    public SectionDataSource(List<Section> sections)
    {
        // Copies the list of sections but shares the Section objects with the caller.
        this.sections = new ArrayList<>(sections);
        for(Section section:sections)
            this.itemCount += section.items.size();
    }

    private void ensureSection()
    {
        // Adds an untitled empty section so that the first insert into an empty source has a
        // section to land in.
        if (sections.size() == 0)
            addSection(new Section(null, null));
    }

    /**
     * Like getSectionPosition, but size() resolves to the end of the last section.
     */
    private SectionPosition getInsertPosition(int position)
    {
        // Example: sections of sizes 2 and 3 with position 5 give section 1, offset 3, the end of
        // the last section. getSectionPosition alone would return null there.
        if (position == itemCount && sections.size() > 0)
        {
            int last = sections.size() - 1;
            return new SectionPosition(last, sections.get(last).items.size());
        }
        return getSectionPosition(position);
    }

    public void addSections(List<Section> sections)
    {
        for(Section section:sections)
            addSection(section);
    }

    @Override
    public void append(Object item)
    {
        add(size(), item);
    }

    @Override
    public void add(int position, Object item)
    {
        ensureSection();
        // The new item goes into the section holding the item currently at position, before that
        // item. At size() it goes at the end of the last section.
        SectionPosition sectionPosition = getInsertPosition(position);
        if (sectionPosition == null)
            throw new IndexOutOfBoundsException("invalid offset " + position);
        List items = new ArrayList();
        items.add(item);
        insertItems(sectionPosition, items);
    }

    @Override
    public void insertAll(int position, List items)
    {
        ensureSection();
        SectionPosition sectionPosition = getInsertPosition(position);
        if (sectionPosition == null)
            throw new IndexOutOfBoundsException("invalid offset " + position);
        insertItems(sectionPosition, items);
    }

    @Override
    public void removeRange(int position, int count)
    {
        SectionPosition sectionPosition = getSectionPosition(position);
        if (sectionPosition == null)
            throw new IndexOutOfBoundsException("invalid offset " + position);
        removeItems(sectionPosition, count);
    }

    @Override
    public Object get(int position)
    {
        int offset = 0;
        for(int i=0; i<sections.size(); i++)
        {
            Section section = sections.get(i);
            // Empty sections never match, and an out-of-range position returns null instead of
            // throwing.
            if (offset <= position && position-offset < section.items.size())
                return section.items.get(position-offset);
            offset += section.items.size();
        }
        return null;
    }

    @Override
    public int indexOf(Object item)
    {
        int idx = -1;
        int offset = 0;
        for(Section section:sections)
        {
            if(section.items != null)
                idx = section.items.indexOf(item);
            // Returns the first match in section order. With no sections or no match the result is
            // -1.
            if (idx >= 0)
                return offset + idx;
            if(section.items != null)
                offset += section.items.size();
        }
        return idx;
    }

    @Override
    public void remove(int position)
    {
        SectionPosition idx = getSectionPosition(position);
        if (idx == null)
            throw new IndexOutOfBoundsException("invalid offset " + position);
        removeItems(idx, 1);
    }


    @Override
    public void remove(Object item)
    {
        int idx = indexOf(item);
        if(idx >= 0)
            remove(idx);
    }

    @Override
    public int size()
    {
        return itemCount;
    }

    public List<Section> getSections()
    {
        return sections;
    }

    public Section getSection(int sectionIndex)
    {
        return sections.get(sectionIndex);
    }

    public void addSection(String title, List items)
    {
        Section section = new Section(title, items);
        insertSection(sections.size(), section);
    }

    public void insertSection(int index, Section section)
    {
        sections.add(index, section);
        // The items of an inserted section count toward the total at once.
        itemCount += section.items.size();
    }

    public void addSection(Section section)
    {
        insertSection(sections.size(), section);
    }

    public int getSectionCount()
    {
        return sections.size();
    }

    private void insertItems(SectionPosition position, List items)
    {
        Section section = sections.get(position.section);
        section.items.addAll(position.offset, items);
        itemCount += items.size();
    }

    private void removeItems(SectionPosition position, int count)
    {
        Section section = sections.get(position.section);
        // Removes downward from the last index so the remaining indices do not shift. count
        // applies inside the one section that holds the start offset.
        int end = position.offset + count - 1;
        for(int i=end; i>=position.offset; i--)
            section.items.remove(i);
        itemCount -= count;
    }


    public SectionPosition getSectionPosition(int position)
    {
        int offset = 0;
        for(int i=0; i< sections.size(); i++)
        {
            Section section = sections.get(i);
            // Example: with sizes 2 and 3, position 3 skips the first section (offset becomes 2)
            // and gives section 1, offset 1.
            if (offset <= position && position-offset < section.items.size())
                return new SectionPosition(i, position-offset);
            offset += section.items.size();
        }
        return null;
    }

    public int getPosition(SectionPosition sectionPosition)
    {
        // Inverse of getSectionPosition: the sizes of all earlier sections are summed, then the
        // offset is added. Section 1, offset 1 with sizes 2 and 3 gives 3.
        int offset = 0;
        for (int i=0; i<sectionPosition.section; ++i)
        {
            Section section = getSection(i);
            offset += section.items.size();
        }
        offset += sectionPosition.offset;

        return offset;
    }
}
