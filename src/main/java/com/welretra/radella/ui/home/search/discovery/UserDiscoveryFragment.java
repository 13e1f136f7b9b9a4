package com.welretra.radella.ui.home.search.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.welretra.radella.ui.home.search.SliderDialogFragment;

/**
 * The discovery screen's user tab: keeps the search filter chosen in the filter dialog and shows it.
 */
public class UserDiscoveryFragment extends Fragment implements SliderDialogFragment.Listener {

    private SliderDialogFragment.SearchFilterParams filter;
    private TextView filterView;

    public static UserDiscoveryFragment newInstance() {
        return new UserDiscoveryFragment();
    }

    public SliderDialogFragment.SearchFilterParams getFilter() {
        return filter;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        filterView = new TextView(inflater.getContext());
        showFilter();
        return filterView;
    }

    @Override
    public void onFilterConfirmed(SliderDialogFragment.SearchFilterParams params) {
        filter = params;
        showFilter();
    }

    private void showFilter() {
        if (filterView != null && filter != null) {
            filterView.setText(filter.getFromAge() + " - " + filter.getToAge());
        }
    }
}
