/*
 * Fills the name and synopsis fields of the channel-edit screen from a channel detail, and keeps
 * that detail so the screen can read it back with getChannelDetail.
 */
package com.welretra.radella.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.EditText;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.ChannelDetailBean;

/** Binding of layout activity_modify_channel_information (written by hand: the members its screens use). */
public class ActivityModifyChannelInformationBinding extends ViewDataBinding {

    public final EditText etName;
    public final EditText etSynopsis;
    private ChannelDetailBean channelDetail;

    public ActivityModifyChannelInformationBinding(View root) {
        super(root);
        etName = root.findViewById(R.id.et_name);
        etSynopsis = root.findViewById(R.id.et_synopsis);
    }

    public void setChannelDetail(ChannelDetailBean channelDetail) {
        this.channelDetail = channelDetail;
        // A null detail, or one with no channel, is still stored, but the fields keep whatever
        // text they had, so such a call does not clear what was typed.
        if (channelDetail != null && channelDetail.getChannel() != null) {
            etName.setText(channelDetail.getChannel().getName());
            etSynopsis.setText(channelDetail.getChannel().getSynopsis());
        }
    }

    public ChannelDetailBean getChannelDetail() {
        return channelDetail;
    }
}
