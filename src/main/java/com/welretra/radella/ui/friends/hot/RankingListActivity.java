/*
 * Shows a list screen from activity_ranking_list whose RankingListAdapter is given a fixed
 * in-memory list of five strings built in createAdapter, with pull-to-refresh handed to the base
 * class.
 */
package com.welretra.radella.ui.friends.hot;

import android.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.welretra.radella.R;
import com.welretra.radella.base.BaseListActivity;

import java.util.ArrayList;

/**
 * Ranking List Activity
 */
public class RankingListActivity extends BaseListActivity {
    @Override
    public void inflateBinding() {
        // The screen's layout is added to container before the base class's own inflateBinding
        // runs.
        DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_ranking_list, container,true);
        super.inflateBinding();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {

        ArrayList<String> stringList = new ArrayList<>();
        stringList.add("1111111111");
        stringList.add("1111111111");
        stringList.add("1111111111");
        stringList.add("1111111111");
        stringList.add("1111111111");

        return new RankingListAdapter(stringList);
    }

    @Override
    protected void loadData(int page) {

    }

    /**
     * Pull-to-refresh goes straight to the base class refresh.
     */
    protected void onPullRefresh() {
        refresh();
    }

    public void clickHeatRank(View view){

    }
}
