/*
 * Shows one of three user rankings in a paged list and lets the user share their own place in it.
 * start puts the ranking type and the viewer's own UserInfoBean into the intent; initViews reads
 * them, picks the title, loads the first page and subscribes to network changes. loadData picks
 * the API call by type and fills the list the adapter shares, while onEvent updates the list state
 * when connectivity changes. The share menu item turns the viewer's rank for the type into a
 * message and link.
 */
package com.welretra.radella.ui.friends.hot;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import core.infra.app.AppComponent;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseListActivity;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.bean.NetChangeBean;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.utils.ShareUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Ranking List Activity
 */
public class MoreHeatRankingActivity extends BaseListActivity {

    /**
     * Backing list shared with HeatRankingAdapter; the loadData callback changes it in place, so
     * it has to stay the instance created in createAdapter.
     */
    private ArrayList<UserInfoBean> rankingUsers;

    private UserInfoBean selfInfo;

    /**
     * 0 is heat, 1 is followers and 2 is posts, read from the "type" extra with 0 as the default.
     */
    private int rankingType;

    @Override
    public void initViews() {
        // Both extras are read before super.initViews so that selfInfo is already set for anything
        // the base class runs, such as createAdapter, which hands it to the adapter.
        selfInfo = (UserInfoBean) getIntent().getSerializableExtra("self");
        rankingType = getIntent().getIntExtra("type", 0);
        super.initViews();

        listMode = 2;

        // Any type other than 0 or 1 gets the most-active title, but loadData only issues a
        // request for 0, 1 or 2, so another value shows that title over an empty list.
        if (rankingType == 0) {

            setTitle(getString(R.string.most_popular));
        } else if (rankingType == 1) {

            setTitle(getString(R.string.most_influential));
        } else {

            setTitle(getString(R.string.most_active));
        }

        loadData(firstPage);

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {

        rankingUsers = new ArrayList<>();
        return new HeatRankingAdapter(rankingUsers, selfInfo, getIntent().getIntExtra("type", 0));
    }

    @Override
    protected void loadData(final int page) {
        // Page number and page size are sent as strings; with a type outside 0 to 2 the call stays
        // null and nothing is requested or completed.
        Call call = null;

        if (rankingType == 0) {
            call = ApiService2.getInstance().getHeatRanking("" + page, "" + pageSize);
        } else if (rankingType == 1) {
            call = ApiService2.getInstance().getFollowerRanking("" + page, "" + pageSize);
        } else if (rankingType == 2) {
            call = ApiService2.getInstance().getPostRanking("" + page, "" + pageSize);
        }

        if (call != null) {

            call.enqueue(new ApiCallback<ArrayList<UserInfoBean>>() {
                @Override
                public void onSuccess(ArrayList<UserInfoBean> users) {

                    // A response for page 0 replaces the current contents; any other page appends
                    // to them.
                    if (page == 0) {
                        rankingUsers.clear();
                    }

                    // A null or empty page ends loading with onLoadComplete(true), the same call
                    // used on failure; a page that has users passes false.
                    if (users != null && users.size() > 0) {

                        rankingUsers.addAll(users);

                        onLoadComplete(false);
                    } else {

                        onLoadComplete(true);
                    }
                }

                @Override
                public void onFailure(String msg) {

                    showToast(msg);

                    onLoadComplete(true);
                }
            });
        }
    }

    @Subscribe
    public void onEvent(NetChangeBean event) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On reconnect, loading is marked complete with false and any stored pendingError
                // is shown; on loss, hasMore is cleared before onLoadComplete(true).
                if (event.isConnection()) {

                    onLoadComplete(false);

                    if (pendingError != null) {
                        showToast(pendingError);
                    }
                } else {

                    hasMore = false;

                    onLoadComplete(true);
                }
            }
        });
    }

    protected void onPullRefresh() {
        refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_share:

                String myRank = null;
                String shareRank = null;
                int rankNum;
                int type = getIntent().getIntExtra("type", 0);
                if (type == 0) {
                    myRank = selfInfo.getHeatRank();
                    shareRank = getString(R.string.the_most_popular);
                } else if (type == 1) {
                    myRank = selfInfo.getFollowerRank();
                    shareRank = getString(R.string.the_most_infuential);
                } else if (type == 2) {
                    myRank = selfInfo.getPostRank();
                    shareRank = getString(R.string.the_most_active);
                }

                // A missing, blank or non-numeric rank becomes 0, which then takes the top-100
                // branch below.
                if (myRank == null || "".equals(myRank.trim()) || !myRank.matches("[0-9]+")) {
                    rankNum = 0;
                } else {
                    rankNum = Integer.parseInt(myRank);
                }

                // beyond the top 100 the share text counts the users ranked behind
                String jsRank;
                // Example: rank 42 fills less_100 with "42"; rank 250 with getIdentityCount 1000
                // fills more_100 with "750".
                if (rankNum <= 100) {

                    jsRank = String.format(getString(R.string.less_100), "" + rankNum, shareRank);
                } else {

                    jsRank = String.format(getString(R.string.more_100), "" + (selfInfo.getIdentityCount() - rankNum), shareRank);
                }

                // Shares the text, the avatar URL or an empty string when there is no avatar, a
                // link built from share_ranking_list with the user id, type and app locale
                // language, and the my_rank title.
                ShareUtils.share(this, jsRank, selfInfo.getAvatar() == null ? "" : selfInfo.getAvatar().getUrl(),
                        String.format(getString(R.string.share_ranking_list), selfInfo.getId(), "" + getIntent().getIntExtra("type", 0), ((AppComponent) getApplication()).locale().getLanguage()),
                        getString(R.string.my_rank));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Entry point that sets the "type" and "self" extras which initViews, createAdapter and
     * onOptionsItemSelected read back.
     */
    public static void start(Context context, int rankingType, UserInfoBean me) {
        Intent intent = new Intent();
        intent.setClass(context, MoreHeatRankingActivity.class);
        intent.putExtra("type", rankingType);
        intent.putExtra("self", me);
        context.startActivity(intent);
    }
}
