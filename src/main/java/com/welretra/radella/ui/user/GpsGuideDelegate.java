/*
 * Adapter delegate that renders a single location-status row in a MultiTypeAdapter list. A
 * GpsGuideItem carries a state code and a permission-denied flag, and the view holder maps them to
 * a tip text and an optional button. Depending on the state, the button either sets the shared
 * buttonClick LiveData to true or opens the system location settings. buttonClick must be assigned
 * on the delegate before holders are created, because createViewHolder copies the reference into
 * each holder.
 */
package com.welretra.radella.ui.user;

import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.widget.IconTipView;

public class GpsGuideDelegate extends MultiTypeAdapter.ItemProvider<GpsGuideDelegate.GpsGuideViewHolder, GpsGuideDelegate.GpsGuideItem> {
    public MutableLiveData<Boolean> buttonClick;

    @Override
    public boolean accepts(Object item) {
        return item instanceof GpsGuideItem;
    }

    @Override
    public GpsGuideViewHolder createViewHolder(ViewGroup parent) {
        GpsGuideViewHolder viewHolder = GpsGuideViewHolder.create(parent);
        viewHolder.buttonClick = buttonClick;
        return viewHolder;
    }

    @Override
    public void onBind(GpsGuideItem item, GpsGuideViewHolder holder, int position) {
        holder.bind(item);
    }

    public static class GpsGuideItem {
        public int state = 0;//location status
        public boolean permissionDenied = false;
        public GpsGuideItem(int state) {
            this.state = state;
        }
    }

    public static class GpsGuideViewHolder extends RecyclerView.ViewHolder {
        private IconTipView guideView;
        public MutableLiveData<Boolean> buttonClick;

        public GpsGuideViewHolder(View itemView) {
            super(itemView);
            this.guideView = (IconTipView) itemView;

            bindListeners();
        }

        /**
         * Sets the default click action; bind replaces it for states 0, 4 and 5.
         */
        private void bindListeners() {
            guideView.setOnButtonClick(view -> onGuideButtonClick());

        }

        private void openLocationSettings() {
            try {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The new-task flag lets startActivity work from a context that is not an
                // Activity. Any exception, such as no activity handling the intent, is only
                // printed.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                itemView.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void onGuideButtonClick() {
            // setValue needs the main thread, which holds for click callbacks; buttonClick must
            // not be null here.
            buttonClick.setValue(true);
        }

        /**
         * State 0 shows the permission tip, worded by permissionDenied, with a button that signals
         * buttonClick. State 4 shows the unavailable tip with a retry button. State 2 hides the
         * button while a fix is requested, and state 5 offers to open location settings. Any other
         * state leaves the view as it was last bound.
         */
        public void bind(GpsGuideItem item) {
            if (item.state == 0) {
                if (item.permissionDenied) {
                    guideView.setText(R.string.gps_denied);
                } else {
                    guideView.setText(R.string.gps_not_granted);
                }
                guideView.setButtonVisibility(View.VISIBLE);
                guideView.setButtonText(R.string.gps_to_grant);
                guideView.setOnButtonClick(view -> onGuideButtonClick());
            } else if (item.state == 4) {
                guideView.setText(R.string.gps_unavailabel);
                guideView.setButtonVisibility(View.VISIBLE);
                guideView.setButtonText(R.string.retry);
                guideView.setOnButtonClick(view -> onGuideButtonClick());
            } else if (item.state == 2) {
                guideView.setText(R.string.gps_requesting);
                guideView.setButtonVisibility(View.GONE);
            } else if (item.state == 5) {
                guideView.setText(R.string.gps_service_disabled);
                guideView.setButtonVisibility(View.VISIBLE);
                guideView.setButtonText(R.string.go_to_location_setting);
                guideView.setOnButtonClick(view -> openLocationSettings());
            }

        }

        public static GpsGuideViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_gps_guide, parent, false);
            return new GpsGuideViewHolder(itemView);
        }
    }
}
