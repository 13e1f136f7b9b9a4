/*
 * A two-column grid of hobby labels, split into a selected section and an unselected section, each
 * preceded by a full-width header row. The adapter gets both lists by reference, and clicking a
 * label moves it from one list to the other with matching item-removed and item-inserted notices.
 * The lists are built in createAdapter from fixed labels, and loadPage does nothing.
 */
package com.welretra.radella.ui.home.search;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.base.BaseRecyclerActivity;
import com.welretra.radella.model.bean.LabelsBean;

import java.util.ArrayList;

public class EditHobbyActivity extends BaseRecyclerActivity implements HobbyAdapter.SelectionListener {

    private ArrayList<LabelsBean.Labels> selectedLabels;
    private ArrayList<LabelsBean.Labels> unselectedLabels;
    @Override
    protected RecyclerView.Adapter createAdapter() {
        selectedLabels = new ArrayList<>();

        // One instance is added four times, so contains and indexOf always match its first
        // occurrence, and a click moves only that occurrence.
        LabelsBean.Labels labels1 = new LabelsBean.Labels(true);
        labels1.setName("我是测试");
        selectedLabels.add(labels1);
        selectedLabels.add(labels1);
        selectedLabels.add(labels1);
        selectedLabels.add(labels1);

        unselectedLabels = new ArrayList<>();
        LabelsBean.Labels labels2 = new LabelsBean.Labels(false);
        labels2.setName("我是测试_false");
        unselectedLabels.add(labels2);
        unselectedLabels.add(labels2);
        unselectedLabels.add(labels2);
        unselectedLabels.add(labels2);

        return new HobbyAdapter(unselectedLabels, selectedLabels, this);
    }

    @Override
    protected void loadPage(int page) {

    }

    @Override
    protected void initRecyclerView() {
        // Two columns: label rows take one column each, and the span lookup below makes the
        // headers take both.
        useGridLayout(2);
        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the selected header and selectedLabels.size()+1 is the unselected
                // header. With 4 selected labels, positions 0 and 5 are full-width headers, 1 to 4
                // hold the selected labels, and 6 onward hold the unselected ones.
                if (position == 0 || position == selectedLabels.size()+1){
                    return 2;
                }else {
                    return 1;
                }
            }
        });
    }

    @Override
    public void onLabelClicked(LabelsBean.Labels labels) {
        if (selectedLabels.contains(labels)){
            int i = selectedLabels.indexOf(labels);
            selectedLabels.remove(i);
            unselectedLabels.add(labels);
            // Offset by one for the leading header. The label moves to the end of the unselected list.
            adapter.notifyItemRemoved(i+1);
            // With 3 selected and 5 unselected after the move, the new last row is 3+5+1 = 9, past
            // the second header at position 4.
            adapter.notifyItemInserted(selectedLabels.size()+unselectedLabels.size()+1);

        }else if (unselectedLabels.contains(labels)){
            int i = unselectedLabels.indexOf(labels);
            unselectedLabels.remove(i);
            selectedLabels.add(labels);
            // Notices are sent after the lists change, so the removed position is the unselected
            // index plus the new selected count plus one. With 4 selected before the click,
            // unselected index 0 was at 6, which is 0+5+1, and the label is inserted at 5 as the
            // last selected row.
            adapter.notifyItemRemoved(i+selectedLabels.size()+1);
            adapter.notifyItemInserted(selectedLabels.size());
        }
    }
}
