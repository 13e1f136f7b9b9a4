/*
 * Inflates a layout with two text views, then fetches the signed-in user's info once each time the
 * view is created. It fills those views from the response only while the fragment is still
 * attached.
 */
package com.welretra.radella.ui.friends.hot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.bean.UserInfoOtherBean;

/**
 * HeatActivity's "my heat" tab: the signed-in identity's heat index and its place in the heat
 * ranking, as the server counts them.
 */
public class MyHeatFragment extends Fragment {

    public static MyHeatFragment newInstance() {
        return new MyHeatFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_heat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final TextView heatIndex = view.findViewById(R.id.tv_heat_index);
        final TextView heatRank = view.findViewById(R.id.tv_heat_rank);
        // The signed-in user's id is turned into a string and passed as both arguments of
        // getUserInfo.
        String me = String.valueOf(UserSessionManager.getInstance(getContext()).getUserId());
        ApiService2.getInstance().getUserInfo(me, me).enqueue(new ApiCallback<UserInfoOtherBean>() {
            @Override
            public void onSuccess(UserInfoOtherBean result) {
                // The reply can arrive after the fragment has been detached. The isAdded check
                // prevents getString from running without a context.
                if (result != null && result.getIdentity() != null && isAdded()) {
                    UserInfoBean self = result.getIdentity();
                    // A missing heat index shows as "0" and a missing rank as "-".
                    heatIndex.setText(getString(R.string.heat_index, self.getHeatIndex() == null ? "0" : self.getHeatIndex()));
                    heatRank.setText(getString(R.string.heat_rank, self.getHeatRank() == null ? "-" : self.getHeatRank()));
                }
            }

            @Override
            public void onFailure(String message) {
                if (isAdded()) {
                    // A failure shows the message in the rank view and leaves the heat index view
                    // unchanged.
                    heatRank.setText(message);
                }
            }
        });
    }
}
