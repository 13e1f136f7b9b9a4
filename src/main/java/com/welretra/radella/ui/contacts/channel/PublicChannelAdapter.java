/*
 * Extends the private channel grid with extra rows after its member cells, chosen by position in
 * getItemViewType: the inherited info row, the verify switch, one switch per channel permission,
 * then the share row. Positions are counted from cellCount(), so every row index below is position
 * minus cellCount(). Both switch types inflate the same layout and are told apart only when
 * binding. All rows read the channel detail held by the parent, which must be set before any row
 * appears; rowCount() returns 0 until then.
 */
package com.welretra.radella.ui.contacts.channel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.bean.ChannelDetailBean;
import com.welretra.radella.model.bean.ChannelPermission;
import com.welretra.radella.model.bean.UserInfoBean;

import java.util.List;

/**
 * The public channel manager grid (PublicChannelManagerActivity): the private grid, then a
 * membership-verify switch, a switch a channel permission and a share row. The verify switch asks
 * the screen (onPermissionChanged) and keeps its new state only when the callback succeeds; a
 * permission switch sets the permission's activated flag and hands it to updatePermission.
 */
public class PublicChannelAdapter extends PrivateChannelAdapter {

    /**
     * Receives a permission after its activated flag has already been changed in place.
     */
    public interface PublicChannelAdapterListener {
        void updatePermission(ChannelPermission permission);
    }

    /**
     * View types 4 to 6 sit above the parent's types: onCreateViewHolder and onBindViewHolder pass
     * any type below TYPE_VERIFY to the parent.
     */
    private static final int TYPE_VERIFY = 4;
    private static final int TYPE_PERMISSION = 5;
    private static final int TYPE_SHARE = 6;

    private final PublicChannelAdapterListener publicListener;

    public PublicChannelAdapter(List<UserInfoBean> members, boolean operable, ChannelAdapterListener listener,
                                PublicChannelAdapterListener publicListener) {
        super(members, operable, listener);
        this.publicListener = publicListener;
    }

    /**
     * Reads the channel detail without a null check, so callers must have checked it first, as
     * rowCount() does.
     */
    private List<ChannelPermission> permissions() {
        return getChannelDetail().getPermissions();
    }

    @Override
    protected int rowCount() {
        // permissions() is reached only after this check, because it reads the detail directly.
        if (getChannelDetail() == null) {
            return 0;
        }
        // info, verify, the permissions, share
        return 3 + (permissions() == null ? 0 : permissions().size());
    }

    @Override
    public int getItemViewType(int position) {
        // Example with two permissions: rowCount() is 5, so row 0 is the parent's info row, row 1
        // is verify, rows 2 and 3 are permissions and row 4 is share.
        int row = position - cellCount();
        if (row < 1) {
            return super.getItemViewType(position);
        }
        if (row == 1) {
            return TYPE_VERIFY;
        }
        // Any row between verify and the last one is a permission row.
        return row == rowCount() - 1 ? TYPE_SHARE : TYPE_PERMISSION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType < TYPE_VERIFY) {
            return super.onCreateViewHolder(parent, viewType);
        }
        // The verify and permission switches share one layout and differ only in how they are
        // bound.
        int layout = viewType == TYPE_SHARE ? R.layout.item_channel_share : R.layout.item_channel_switch;
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type < TYPE_VERIFY) {
            super.onBindViewHolder(holder, position);
            return;
        }
        if (type == TYPE_SHARE) {
            ((TextView) holder.itemView.findViewById(R.id.tv_reason)).setText(getChannelDetail().getChannel().getName());
            return;
        }
        final SwitchCompat toggle = holder.itemView.findViewById(R.id.toggle);
        // Clearing the old listener before setChecked keeps a recycled row from firing the
        // previous row's listener while it is being rebound.
        toggle.setOnCheckedChangeListener(null);
        if (type == TYPE_VERIFY) {
            toggle.setText(R.string.membership_verify);
            // The switch shows the detail's stored flag, so until a change succeeds, a rebind
            // shows the old value again.
            toggle.setChecked(getChannelDetail().displayActivatePermission());
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, final boolean checked) {
                    listener.onPermissionChanged(checked, new ApiCallback<ChannelDetailBean>() {
                        @Override
                        public void onSuccess(ChannelDetailBean result) {
                            // The stored flag changes only after the screen's callback succeeds.
                            getChannelDetail().setActivatePermission(checked);
                        }

                        @Override
                        public void onFailure(String message) {
                            // On failure nothing was stored, so rebinding every row puts the
                            // switch back to the stored value.
                            notifyDataSetChanged();
                        }
                    });
                }
            });
            return;
        }
        // The first permission sits at row 2, after the info and verify rows, hence the offset of
        // 2.
        final ChannelPermission permission = permissions().get(position - cellCount() - 2);
        toggle.setText(String.valueOf(permission.getTypeId()));
        // A null activated value shows as unchecked.
        toggle.setChecked(Boolean.TRUE.equals(permission.getActivated()));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The permission in the list is changed in place, so later binds show the new
                // state whatever updatePermission does.
                permission.setActivated(checked);
                publicListener.updatePermission(permission);
            }
        });
    }
}
