/*
 * Lists the followers of one channel in a four-column grid, loading them from the server one page
 * at a time. The channel bean arrives through the intent extra written by start(). Its id selects
 * the members to fetch, and its host id decides which member is moved to the front. Each loaded
 * page is appended to members, the list the adapter was built on, so a notifyDataSetChanged call
 * is enough to redraw. The span lookup reads the same list, so the full-width positions follow the
 * list as it grows.
 */
package com.welretra.radella.ui.home.search.discovery;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity4;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.ChannelDetailBean;
import com.welretra.radella.model.bean.ChannelMembersBean;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.utils.PermissionUtils;
import com.welretra.radella.utils.log.LogUtils;

import java.util.ArrayList;

public class ChannelFollowersActivity extends BaseActivity4 {

    private String channelId;
    /**
     * Shared by reference with the adapter and with the span lookup, so both see each page as soon
     * as loadData adds it.
     */
    private ArrayList<UserInfoBean> members = new ArrayList<>();
    private ChannelDetailBean.ChannelResultBean channel;
    /**
     * Stays at its empty default when the channel bean has no host.
     */
    private String hostId = "";

    @Override
    public void init() {
        super.init();

        setTitle(getString(R.string.nd_channel_followers_title));

        // The extra is named channelId but holds the whole ChannelResultBean, as written by
        // start(). Opening this screen any other way leaves no bean to read.
        channel = (ChannelDetailBean.ChannelResultBean) getIntent().getSerializableExtra
                ("channelId");
        channelId = channel.getId();

        if (channel.getHost() == null) {
            LogUtils.log("bean.getHost()==null");
        } else {
            hostId = channel.getHost().getId();
        }


        recyclerView.setBackgroundResource(R.color.bg_f1f1f1);
        // Each request asks for 53 members, and loadData compares the returned count with this
        // value to choose the flag it passes to onLoadFinished.
        pageSize = 53;
        listMode = 1;
        loadData(0);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new ChannelFollowersAdapter(members);
    }

    @Override
    protected void loadData(final int page) {
        // Every page asks for pageSize (53) items, so page-number based offsets line up.
        ApiService2.getInstance().getChannelMembers(channelId, page + "", pageSize + "")
                .enqueue(new ApiCallback<ChannelMembersBean>() {
                    @Override
                    public void onSuccess(ChannelMembersBean bean) {
                        // Page 0 starts over, so a reload replaces the list instead of appending
                        // the first page again.
                        if (page == 0) {
                            members.clear();
                        }
                        if (bean.get_embedded() != null && bean.get_embedded().getIdentities() !=
                                null) {
                            members.addAll(bean.get_embedded().getIdentities());

                            // Show the channel host first
                            UserInfoBean host = PermissionUtils.findUser(members, hostId);
                            // The search runs over every member loaded so far. After each page the
                            // host is taken out of wherever it is and put back at index 0, and if
                            // the host is already first the order stays the same.
                            if (host != null) {
                                members.remove(host);
                                members.add(0, host);
                            }

                            adapter.notifyDataSetChanged();
                        }

                        // This counts only the page that was loaded. A page shorter than the
                        // requested size passes true.
                        int loaded = bean.get_embedded() != null && bean.get_embedded()
                                .getIdentities() != null ? bean.get_embedded().getIdentities().size() : 0;
                        // With 53 requested, a page of 20 gives true and a full page of 53 gives
                        // false. A missing embedded list counts as 0 and also gives true.
                        if (loaded < pageSize) {
                            onLoadFinished(new boolean[]{true});
                        } else {
                            onLoadFinished(new boolean[]{false});
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        showToast(error);
                        // A failed request passes the same true flag as a short page, and members
                        // keeps what was loaded before.
                        onLoadFinished(new boolean[]{true});
                    }
                });
    }

    @Override
    protected void initLayoutManager() {
        // Four columns, and the span of 4 returned below must equal this count for an item to fill
        // a row.
        setGridLayout(4);

        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The first and the last item fill the whole row
                if (position == 0 || position == members.size()) {
                    // Position members.size() is the slot one past the last member. With 9
                    // members, positions 0 and 9 each take a whole row, and positions 1 to 8 fill
                    // two rows of four.
                    return 4;
                }
                return 1;
            }
        });
    }

    /**
     * Puts the whole channel bean into the intent under the key that init reads back.
     */
    public static void start(Context context, ChannelDetailBean
            .ChannelResultBean bean) {
        Intent starter = new Intent();
        starter.setClass(context, ChannelFollowersActivity.class);
        starter.putExtra("channelId", bean);

        context.startActivity(starter);
    }
}
