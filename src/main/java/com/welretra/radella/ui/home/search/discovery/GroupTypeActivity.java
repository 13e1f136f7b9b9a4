/*
 * Second step of location group creation. The user picks a parent label from a list and then one
 * of its sub labels, and the chosen label is written into the LocationGroupBean before the final
 * screen opens. The parent and sub label lists are created in createAdapter and shared by
 * reference with GroupTypeAdapter, so filling them and calling notifyDataSetChanged redraws the
 * list. A parent click toggles the adapter's selected position and fetches that parent's sub
 * labels, and a sub label click completes the choice. loadData does nothing and pull to refresh is
 * switched off, so the list is not paged.
 */
package com.welretra.radella.ui.home.search.discovery;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity4;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.LabelsBean;
import com.welretra.radella.model.bean.LabelsBean.LabelsWithLanguage;
import com.welretra.radella.model.bean.LocationGroupBean;
import com.welretra.radella.model.event.NewGroupEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

public class GroupTypeActivity extends BaseActivity4 implements GroupTypeAdapter.Listener {

    /**
     * Both lists are created in createAdapter and must exist before the load callbacks fill them.
     */
    private ArrayList<LabelsWithLanguage> labels;
    private ArrayList<LabelsWithLanguage> filteredLabels;
    private LocationGroupBean locationGroup;
    /**
     * Counts sub label requests so that only the response to the most recent one is applied.
     */
    private int subLabelsRequest;

    @Override
    public void init() {
        super.init();

        setTitle(getString(R.string.create_location_group));

        locationGroup = (LocationGroupBean) getIntent().getSerializableExtra("bean");

        EventBus.getDefault().register(this);

        // The parent labels are fetched once here. Refreshing is switched off since loadData does
        // nothing.
        refreshLayout.setEnabled(false);
        loadLabels();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        labels = new ArrayList<>();
        filteredLabels = new ArrayList<>();
        return new GroupTypeAdapter(labels, filteredLabels, this);
    }

    @Override
    protected void loadData(int page) {

    }

    public void loadLabels() {
        ApiService2.getInstance().getLabels()
                .enqueue(new ApiCallback<LabelsBean>() {
                    @Override
                    public void onSuccess(LabelsBean bean) {
                        // Cleared even when the response has no label dictionaries, which then
                        // shows an empty list.
                        labels.clear();

                        if (bean != null && bean.get_embedded() != null && bean
                                .get_embedded().getLabelDicts
                                () != null) {
                            labels.addAll(bean.get_embedded().getLabelDicts());
                        }

                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String error) {
                        showToast(error);
                        // Only the parent label load reports failure to the base class. A failed
                        // sub label load just shows a toast.
                        onLoadFailed(true);
                    }
                });
    }

    public void loadSubLabels(String parentLabelId) {
        // Clicking label A then label B issues requests 1 and 2. If A's response arrives last, 1
        // differs from 2 and it is dropped, so the sub labels shown match the latest click.
        final int request = ++subLabelsRequest;
        ApiService2.getInstance().getSubLabels(parentLabelId).enqueue(new ApiCallback<LabelsBean>() {
            @Override
            public void onSuccess(LabelsBean bean) {
                if (request != subLabelsRequest) {
                    return;
                }
                // Replaces the previous sub labels instead of appending to them.
                filteredLabels.clear();

                if (bean != null && bean.get_embedded() != null && bean
                        .get_embedded().getLabelDicts() !=
                        null) {
                    filteredLabels.addAll(bean.get_embedded().getLabelDicts());
                }

                ((GroupTypeAdapter) adapter).getSelectedPosition();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                // A failure leaves the previous sub labels in place.
                showToast(error);
            }
        });
    }

    public static void start(Context context, LocationGroupBean bean) {
        Intent starter = new Intent();
        starter.setClass(context, GroupTypeActivity.class);

        starter.putExtra("bean", bean);

        context.startActivity(starter);
    }

    @Override
    protected void initLayoutManager() {
        setLinearLayout();
    }

    @Override
    public void onParentLabelClick(int position) {
        // Clicking the selected label again clears the selection
        if (position == ((GroupTypeAdapter) adapter).getSelectedPosition
                ()) {
            ((GroupTypeAdapter) adapter).setSelectedPosition(-1);
        } else {
            ((GroupTypeAdapter) adapter).setSelectedPosition(position);
        }

        // Sub labels for the clicked parent are fetched in both cases, including when the click
        // has just cleared the selection.
        loadSubLabels(labels.get(position).getLabel().getId());
    }

    @Override
    public void onLabelClick(LabelsWithLanguage data) {
        // The label is stored as a URL built from the base URL and the label id, in the same form
        // as the host identity URL built on the final screen.
        locationGroup.setLabel(ApiService2.BASE_URL + "/labels/" + data.getLabel().getId
                ());
        // Each sub label click opens the final screen with the bean as it stands, including the
        // label just set.
        CreateLocationGroupCompleteActivity.start(this, locationGroup);
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in init, so a NewGroupEvent no longer reaches this screen
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(NewGroupEvent event) {
        finish();
    }
}
