package com.welretra.radella.ui.home.search.discovery;

import com.welretra.radella.model.bean.IdentitiesAndChannels;

import java.util.ArrayList;
import java.util.List;

/** The discovery screen's channel tab: the channels, each with its follow button. */
public class ChannelDiscoveryFragment extends DiscoveryListFragment {

    public static ChannelDiscoveryFragment newInstance() {
        return new ChannelDiscoveryFragment();
    }

    @Override
    protected List<?> rows(IdentitiesAndChannels found) {
        return found.getChannels() == null ? new ArrayList<>() : found.getChannels();
    }
}
