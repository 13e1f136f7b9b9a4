/*
 * Shows one group's props as circular EffectItemView cells and keeps a single selection. Local
 * props take their icon from a mipmap named by imgurl. Remote ones load imgurl through GlideHelper
 * and show a progress or download marker based on isDownLoading and whether the file is on disk.
 * Selection is held both as a position, which survives rebinding, and as the highlighted view, so
 * a click can unhighlight the old cell directly. updateProps swaps in a group's list with a "none"
 * item at index 0.
 */
package com.welretra.radella.face;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.lib.GlideHelper;
import com.sytavik.welretra.protocol.model.PropInfo;
import com.welretra.radella.util.ResourceUtil;

import java.util.List;

public class PropAdapter extends RecyclerView.Adapter<PropAdapter.PropViewHolder> {
    private PropManager manager;
    private List<PropInfo> props;
    /**
     * -1 means no prop is selected.
     */
    private int selectedPosition = -1;
    /**
     * Cell currently drawn with the selected background, or null.
     */
    private EffectItemView selectedView = null;

    public interface OnPropClickListener {
        void onPropClick(PropInfo filter);
    }

    class PropViewHolder extends RecyclerView.ViewHolder {
        EffectItemView itemView;

        public PropViewHolder(View itemView) {
            super(itemView);
            this.itemView = (EffectItemView) itemView;
        }
    }

    private OnPropClickListener listener;

    public PropAdapter(PropManager manager) {
        this.manager = manager;
    }

    private void dispatchClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) return;
        if (listener != null) {
            listener.onPropClick(props.get(position));
        }
    }


    public List<PropInfo> getProps() {
        return this.props;
    }

    @Override
    public void onBindViewHolder(PropViewHolder holder, int position) {
        // Captured once at bind time and reused by the click handler below.
        final int adapterPosition = holder.getAdapterPosition();
        holder.itemView.setItemType(FaceConfig.TYPE_CIRCLE);
        PropInfo info = props.get(position);
        if (info.isLocal) {
            holder.itemView.hideProgress();
            holder.itemView.hideDownloadImage();
            holder.itemView.setItemIcon(ResourceUtil.getMipmapId(holder.itemView.getContext(), info.imgurl));
        } else {
            GlideHelper.getRequestManager(holder.itemView.getContext())
                    .load(info.imgurl)
                    .thumbnail(0.1f)
                    .into(holder.itemView.getItemIcon());
            // Cells with the NO_ID sentinel never show download state.
            if (info.id != PropManager.NO_ID) {
                // A running download shows progress; otherwise the download marker stays until the
                // file exists on disk.
                if (info.isDownLoading) {
                    holder.itemView.showProgress();
                    holder.itemView.hideDownloadImage();
                } else {
                    holder.itemView.hideProgress();
                    if (FaceBundleLoader.isDownloaded(holder.itemView.getContext(), info)) {
                        holder.itemView.hideDownloadImage();
                    } else {
                        holder.itemView.showDownloadImage();
                    }
                }
            }

        }

        // Compared with the value captured from holder.getAdapterPosition(), the same value the click handler
        // stores.
        if (adapterPosition == selectedPosition) {
            holder.itemView.setSelectedBackground();
            selectedView = holder.itemView;
        } else {
            holder.itemView.setUnselectedBackground();
        }
        // Each bind replaces the listener; a click unhighlights the old cell, records this one,
        // then reports its prop.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedView != null) {
                    selectedView.setUnselectedBackground();
                }
                selectedView = holder.itemView;
                selectedPosition = adapterPosition;
                holder.itemView.setSelectedBackground();
                dispatchClick(adapterPosition);
            }
        });
    }

    /** No prop is selected any more. */
    public void resetSelection() {
        if (selectedView != null) {
            selectedView.setUnselectedBackground();
        }
        selectedView = null;
        selectedPosition = -1;
        // Rebinding every cell repaints recycled views that still carry the selected background.
        notifyDataSetChanged();
    }

    public void updateProps(List<PropInfo> newProps) {
        // A list whose first prop has the same groupid as the current first item is ignored,
        // keeping the current list and selection.
        if (props != null && !props.isEmpty() && props.get(0).groupid == newProps.get(0).groupid) {
            return;
        }
        this.selectedPosition = -1; //clear selection for change group
        this.props = newProps;
        // The given list is modified and every real prop moves down one position; lists from
        // PropManager.getGroupProps are copies, so the manager's lists stay unchanged.
        props.add(0, manager.createNoneItem());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (props == null)
            return 0;
        return props.size();
    }

    @Override
    public PropViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PropViewHolder(new EffectItemView(parent.getContext()));
    }

    public void setListener(OnPropClickListener listener) {
        this.listener = listener;
    }
}
