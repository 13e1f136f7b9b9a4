package com.welretra.radella.ui.home.search.discovery;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.welretra.radella.R;

/** The discovery screen's group tab: its empty state (groups are made with the tab's add action). */
public class EmptyStateFragment extends Fragment {

    public static EmptyStateFragment newInstance() {
        return new EmptyStateFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView empty = new TextView(inflater.getContext());
        empty.setGravity(Gravity.CENTER);
        empty.setText(R.string.discovery_no_groups);
        return empty;
    }
}
