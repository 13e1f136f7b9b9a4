/*
 * Turns the row click events published by UserListViewModel into actions, observing all four
 * streams with the host fragment as lifecycle owner. Follow clicks go to followAction, post clicks
 * open PostDetailActivity, avatar clicks open UserMainActivity, and menu clicks open a popup whose
 * single item comes from buttonAction. Both actions are public fields, set after construction by
 * the FollowActions factories and read only when an event arrives.
 */
package com.welretra.radella.ui.user.list;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.sytavik.welretra.protocol.model.BaseUser;
import com.sytavik.welretra.protocol.model.PostDetailParam;
import com.welretra.radella.R;
import com.welretra.radella.ui.base.BaseListFragment;
import com.welretra.radella.ui.post.postdetail.PostDetailActivity;
import com.welretra.radella.ui.user.UserMainActivity;
import com.welretra.radella.widget.BasePopupWindow;

import java.lang.ref.WeakReference;

public class UserActionBinder {

    private UserListViewModel viewModel;
    private BaseListFragment host;
    public FollowAction followAction;
    public ButtonAction buttonAction;

    public UserActionBinder(BaseListFragment host, UserListViewModel viewModel) {
        this.host = host;
        this.viewModel = viewModel;
        // Observing with host as owner means events are delivered only while the fragment is
        // active, and the observers are removed when it is destroyed.
        viewModel.followClicks.observe(host, new Observer<androidx.core.util.Pair<BaseUser, Integer>>() {
            @Override
            public void onChanged(@Nullable androidx.core.util.Pair<BaseUser, Integer> pair) {
                if (null != pair) {
                    // The holder reports getAdapterPosition, which can be RecyclerView.NO_POSITION
                    // (-1), so the position is clamped before use. followAction must not be null
                    // here.
                    int position = host.getRecyclerView().clampPosition(pair.second);
                    followAction.onFollow(host, pair.first, position);
                }
            }
        });

        viewModel.postClicks.observe(host, new Observer<PostDetailParam>() {
            @Override
            public void onChanged(@Nullable PostDetailParam postDetailParam) {
                if (null != postDetailParam) {
                    openPostDetail(postDetailParam);
                }
            }
        });

        viewModel.avatarClicks.observe(host, (androidx.core.util.Pair<Long, WeakReference<View>> longViewPair) -> {
                    if (null != longViewPair) {
                        openUserMain(longViewPair);
                    }
                }
        );

        viewModel.menuClicks.observe(host, new Observer<androidx.core.util.Pair<BaseUser, Integer>>() {
            @Override
            public void onChanged(@Nullable androidx.core.util.Pair<BaseUser, Integer> pair) {
                // Without a button action the menu tap is ignored and no popup appears.
                if (buttonAction == null) return;
                if (null != pair) {
                    showPopupMenu(pair.first, pair.second);
                }
            }
        });
    }

    /**
     * The view is held weakly; if it has been collected, the profile opens without the
     * shared-element transition.
     */
    private void openUserMain(androidx.core.util.Pair<Long, WeakReference<View>> longViewPair) {
        View view = longViewPair.second.get();
        if (view != null) {
            UserMainActivity.launchWithTransition(view, view, longViewPair.first);
        } else {
            UserMainActivity.launch(longViewPair.first);
        }
    }

    private void openPostDetail(PostDetailParam param) {
        // requireContext throws if the fragment is no longer attached.
        PostDetailActivity.start(host.requireContext(), param.postid, param.posteruserid);
    }

    /**
     * index is the raw adapter position. It is clamped only when the action item is tapped, after
     * the popup has been dismissed.
     */
    private void showPopupMenu(BaseUser user, int index) {
        new BasePopupWindow(host.getActivity()) {
            @Override
            protected View createContentView() {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_baseuser_popup, null);
                TextView action = view.findViewById(R.id.action);
                buttonAction.setButtonLabel(action);
                action.setOnClickListener(v -> {
                    dismiss();
                    int position = host.getRecyclerView().clampPosition(index);
                    buttonAction.onAction(host, user, position);
                });
                view.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
                return view;
            }
        }.show();
    }

    public interface FollowAction {
        void onFollow(BaseListFragment fragment, BaseUser user, int position);
    }

    public interface ButtonAction {
        void setButtonLabel(TextView label);

        void onAction(BaseListFragment fragment, BaseUser user, int position);
    }

}
