package com.welretra.radella.ui.home.search.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.welretra.radella.R;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.LabelsBean;
import com.welretra.radella.model.bean.VIPFilterBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * One tab of the VIP filter: the countries (0), the constellations (1) or the hobby labels (2).
 * A tap hands the chosen value to the listener with this tab's position.
 */
public class VipFilterFragment extends Fragment {

    public interface FilterSelectListener {
        void onFilterSelected(int fragmentPosition, VIPFilterBean vipFilterBean);
    }

    private FilterSelectListener listener;
    private int position;
    private final ArrayList<String> choices = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static VipFilterFragment newInstance(FilterSelectListener listener, int position) {
        VipFilterFragment fragment = new VipFilterFragment();
        fragment.listener = listener;
        fragment.position = position;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, choices);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                if (listener != null) {
                    listener.onFilterSelected(position, new VIPFilterBean(choices.get(index)));
                }
            }
        });
        loadChoices();
        return list;
    }

    private void loadChoices() {
        choices.clear();
        if (position == 0) {
            for (String code : Locale.getISOCountries()) {
                choices.add(new Locale("", code).getDisplayCountry());
            }
        } else if (position == 1) {
            choices.addAll(Arrays.asList(getResources().getStringArray(R.array.vip_filter_constellations)));
        } else {
            ApiService2.getInstance().getLabels().enqueue(new ApiCallback<LabelsBean>() {
                @Override
                public void onSuccess(LabelsBean bean) {
                    if (bean != null && bean.get_embedded() != null && bean.get_embedded().getLabelDicts() != null) {
                        for (LabelsBean.LabelsWithLanguage label : bean.get_embedded().getLabelDicts()) {
                            choices.add(label.getText());
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String error) {
                }
            });
        }
        adapter.notifyDataSetChanged();
    }
}
