/*
 * Wires three rows to ranking types 0, 1 and 2, and fetches the signed-in user's identity in the
 * background. Until that identity arrives, tapping a row does nothing; afterwards, each row opens
 * the ranking screen with its type and that identity.
 */
package com.welretra.radella.ui.friends.hot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
 * HeatActivity's "ranking" tab: the three rankings (0 most popular, 1 most influential, 2 most
 * active); each opens MoreHeatRankingActivity with the signed-in identity (its own places and the
 * identity count that the share text reads) once the server has given it.
 */
public class RankingFragment extends Fragment {
    /**
     * Set only by the user info request. It stays null until that request succeeds, and a null
     * result also sets it to null.
     */
    private UserInfoBean self;

    public static RankingFragment newInstance() {
        return new RankingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ranking, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bind(view.findViewById(R.id.tv_most_popular), 0);
        bind(view.findViewById(R.id.tv_most_influential), 1);
        bind(view.findViewById(R.id.tv_most_active), 2);
        // A new request is made each time the view is created.
        String me = String.valueOf(UserSessionManager.getInstance(getContext()).getUserId());
        ApiService2.getInstance().getUserInfo(me, me).enqueue(new ApiCallback<UserInfoOtherBean>() {
            @Override
            public void onSuccess(UserInfoOtherBean result) {
                self = result == null ? null : result.getIdentity();
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    private void bind(View row, final int type) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the identity has loaded are ignored and are not queued.
                if (self != null) {
                    MoreHeatRankingActivity.start(v.getContext(), type, self);
                }
            }
        });
    }
}
