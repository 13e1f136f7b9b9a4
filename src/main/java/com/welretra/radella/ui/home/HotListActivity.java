/*
 * Shows a paged list of post activity entries for one post, loaded from the hot-list endpoint. The
 * post id comes from the launch intent, and the SimpleListActivity base drives paging through
 * getAdapter and getPage. Each page result is handed back through appendData, and a failure
 * through onGetDataError. While the activity exists it is registered on the default EventBus for
 * network-change events.
 */
package com.welretra.radella.ui.home;

import android.os.Bundle;
import android.view.View;

import com.welretra.radella.R;
import com.welretra.radella.databinding.HotItemBinding;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.HotListBean;
import com.welretra.radella.model.bean.NetChangeBean;
import com.welretra.radella.ui.common.SimpleFakePagerEndlessAdapter;
import com.welretra.radella.ui.common.SimpleListActivity;
import com.welretra.radella.ui.mine.UserPostsActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HotListActivity extends SimpleListActivity<HotListBean.PostActivity, HotListActivity.HotViewHolder> {

    private String postId;
    /**
     * Binds one PostActivity into the generated HotItemBinding and makes the avatar open the posts
     * of that entry's identity.
     */
    public static class HotViewHolder
            extends SimpleFakePagerEndlessAdapter.BaseBindingViewHolder<HotListBean.PostActivity, HotItemBinding> {

        public HotViewHolder(View view) {
            super(view);
        }

        @Override
        public void onBind(final HotListBean.PostActivity postActivity) {
            ((HotItemBinding)getBinding()).setPostActivity(postActivity);
            ((HotItemBinding)getBinding()).avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserPostsActivity.launch(view.getContext(), postActivity.getIdentity().getId());
                }
            });
        }
    }

    public class HotAdapter extends SimpleFakePagerEndlessAdapter<HotListBean.PostActivity, HotViewHolder> {

        protected HotAdapter(int itemsPerPage, int firstPageIndex, int layoutResId) {
            super(itemsPerPage, firstPageIndex, layoutResId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // postId is read before super.onCreate, so getPage already has it even if the base setup
        // asks for a page.
        postId = getIntent().getStringExtra("postId");

        super.onCreate(savedInstanceState);

        setTitle(R.string.heat);

        // Sets the base class page size to 20 items.
        ITEMS_PER_PAGE = 20;

        // Registration here is paired with the unregister in onDestroy, so events stop reaching
        // the activity once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public SimpleFakePagerEndlessAdapter<HotListBean.PostActivity, HotViewHolder> getAdapter() {

        // The adapter starts counting pages at 0 and inflates item_hot_history for each row.
        return new HotAdapter(ITEMS_PER_PAGE, 0, R.layout.item_hot_history);

    }

    @Override
    protected void getPage(final int page) {
        // page is captured as final so the callback can hand the result to appendData under the
        // page that was requested. The rows are the embedded comments of the response.
        ApiService2.getInstance().getHotList(postId, page).enqueue(new ApiCallback<HotListBean>() {
            @Override
            public void onSuccess(HotListBean bean) {
                appendData(bean.get_embedded().getComments(), page);
            }

            @Override
            public void onFailure(String errMsg) {
                onGetDataError();
            }
        });
    }

    /**
     * Events may arrive off the main thread, so the UI change is posted with runOnUiThread. When
     * the connection is lost, the cache flag is cleared and the list footer is hidden. A
     * reconnection event changes nothing here.
     */
    @Subscribe
    public void onEvent(final NetChangeBean event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!event.isConnection()) {
                    isLoadCache = false;
                    mAdapter.setShowFooter(false);
                }
            }
        });
    }
}
