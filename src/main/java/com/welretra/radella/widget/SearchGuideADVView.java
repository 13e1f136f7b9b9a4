/*
 * Shows a horizontally scrolling row of operation activity items inside a linear layout. Every
 * constructor runs init, which inflates the item layout into this view, builds the recycler with a
 * horizontal layout manager and binds an adapter to one list owned by the view. Later calls to
 * setData replace that list's contents in place and tell the adapter to redraw.
 */
package com.welretra.radella.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.OperationActivitiesBean;
import com.welretra.radella.ui.home.search.SearchGuideAdapter;

import java.util.ArrayList;

public class SearchGuideADVView extends LinearLayout {

    /**
     * Created once in init and handed to the adapter; it is only refilled, never replaced, so the
     * adapter keeps reading the same list instance.
     */
    private ArrayList<OperationActivitiesBean.OperationActivities> data;
    private RecyclerView recyclerView;
    private SearchGuideAdapter adapter;

    public SearchGuideADVView(Context context) {
        super(context);
        init();
    }

    public SearchGuideADVView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchGuideADVView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SearchGuideADVView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        // With attachToRoot true the inflated layout becomes a child of this view, which is why
        // findViewById on the next line can find the recycler.
        LayoutInflater.from(getContext()).inflate(R.layout.item_search_guide_adv, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new NpaLineLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        data = new ArrayList<>();
        adapter = new SearchGuideAdapter(data);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A null argument makes addAll throw after the old items have already been cleared, leaving
     * the row empty.
     */
    public void setData(ArrayList<OperationActivitiesBean.OperationActivities> data) {
        this.data.clear();
        this.data.addAll(data);
        adapter.notifyDataSetChanged();
    }
}
