package com.welretra.radella.ui.home.search.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welretra.radella.model.bean.IdentitiesAndChannels;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.welretra.radella.ui.home.search.SliderDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The discovery screen's user tab: the identities found, those whose age is in the range of the
 * filter dialog's search filter once one is chosen (the filter is shown above them).
 */
public class UserDiscoveryFragment extends DiscoveryListFragment implements SliderDialogFragment.Listener {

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
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        filterView = new TextView(inflater.getContext());
        content.addView(filterView);
        content.addView(super.onCreateView(inflater, content, savedInstanceState));
        showFilter();
        return content;
    }

    @Override
    protected List<?> rows(IdentitiesAndChannels found) {
        List<UserInfoOtherBean> users = new ArrayList<>();
        if (found.getIdentities() != null) {
            for (UserInfoOtherBean user : found.getIdentities()) {
                Long birthday = user.getIdentity().getBirthday();
                if (filter == null || birthday != null && age(birthday) >= filter.getFromAge() && age(birthday) <= filter.getToAge()) {
                    users.add(user);
                }
            }
        }
        return users;
    }

    /** Full years from the birthday (epoch milliseconds) to today. */
    private static int age(long birthday) {
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(birthday);
        Calendar today = Calendar.getInstance();
        int years = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        boolean beforeBirthday = today.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || today.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH);
        return beforeBirthday ? years - 1 : years;
    }

    @Override
    public void onFilterConfirmed(SliderDialogFragment.SearchFilterParams params) {
        filter = params;
        showFilter();
        load();
    }

    private void showFilter() {
        if (filterView != null && filter != null) {
            filterView.setText(filter.getFromAge() + " - " + filter.getToAge());
        }
    }
}
